/*
 * Keeps a read-only SQLite database that ships as a gzip-compressed asset. The constructor works
 * out the app's databases directory. prepareDatabase has SQLiteOpenHelper create the file, then
 * copyFromAssets overwrites it with the decompressed asset and records "versaob" in the "Options"
 * preferences. openDatabase opens that file read-only into the database field, and close releases
 * that handle along with the helper's own.
 */
package app.database;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class ApostolicaDbHelper extends SQLiteOpenHelper {

    /**
     * The same name is used for the asset and for the helper's database, so the copied file lands
     * where SQLiteOpenHelper looks for it.
     */
    private static String fileName = "apostolica.split";

    private final Context context;
    private SQLiteDatabase database;

    private String databasePath;

    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    public ApostolicaDbHelper(Context context) {

        super(context, fileName, null, 1);
        this.context = context;

        // Drops the last path segment of the files directory and appends /databases/, so
        // /x/app/files becomes /x/app/databases/.
        String filesPath = this.context.getFilesDir().getPath();
        this.databasePath = filesPath.substring(0, filesPath.lastIndexOf("/"));
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append("/databases/");
        this.databasePath = sb.toString();

        backupManager = new BackupManager(context);
        preferences = context.getSharedPreferences("Options", 0);
        preferencesEditor = preferences.edit();
    }

    /**
     * Check whether or not database exists in application folder
     */
    private boolean databaseExists() {
        SQLiteDatabase existing = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(this.databasePath);
            sb.append(fileName);
            // Opening the file read-only is the existence test: a missing or unreadable file
            // throws SQLiteException, leaves existing null, and makes the method return false.
            existing = SQLiteDatabase.openDatabase(sb.toString(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (existing != null) {
            existing.close();
        }
        return existing != null;
    }


    private void copyFromAssets() throws IOException
    {

        String fname = fileName;

        InputStream input = context.getAssets().open(fname);
        OutputStream output = null;
        try {
            // If the gzip header is bad, this throws and input still refers to the raw asset
            // stream, which the finally block then closes.
            input = new GZIPInputStream(input);

            StringBuilder sb = new StringBuilder();
            sb.append(this.databasePath);
            sb.append(fileName);
            output = new FileOutputStream(sb.toString());

            byte[] buffer = new byte[1024];
            while (true) {
                int length = input.read(buffer);
                if (length <= 0) break;
                output.write(buffer,0,length);
            }

            output.flush();
        } finally {
            // The nested finally closes the asset stream even when closing the output throws.
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                input.close();
            }
        }

        // Sets "versaob" to "apostolica" only after the copy has completed.
        this.preferencesEditor.putString("versaob", "apostolica");
        this.preferencesEditor.commit();
    }

    @Override
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    public void prepareDatabase() throws IOException {
        // Makes the helper create the databases directory and file, so FileOutputStream can open
        // the target path that the copy then overwrites.
        this.getReadableDatabase();
        try {
            this.copyFromAssets();
        } catch (IOException e) {
            // copy failure is passed on to the caller
            throw e;
        }
    }


    public void ensureDatabase() throws IOException{
        if (!this.databaseExists()) {
            // No asset copy happens here, and onCreate adds nothing, so a file created on this
            // path has no tables.
            this.getReadableDatabase();
        }
    }

    public void openDatabase() throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append(fileName);
        String path = sb.toString();
        try {
            this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e){
            // failure to open is passed on to the caller
            throw e;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging stays off so the whole database lives in the single main file that
        // copyFromAssets replaces.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Method required when extending SQLiteOpenHelper
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
