/*
 * Installs and opens the Bible database, choosing the bundled gzip-compressed asset by device
 * language. ensureDatabase copies only when the target file can't be opened, while prepareDatabase
 * always copies over it. Both delete the file after a failed copy, so the next ensureDatabase
 * starts fresh. openDatabase and openReadWriteDatabase then put a direct handle in the database
 * field, which close releases before the helper's own.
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
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class BibleDbHelper extends SQLiteOpenHelper {

    private static String bibleFileName = "bible_pt_ra.jpg";
    private static String kjvFileName = "kjv_apocrypha.jpg";

    private final Context context;
    private SQLiteDatabase database;

    private String databasePath;

    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    public BibleDbHelper(Context context) {

        super(context, bibleFileName, null, 1);
        this.context = context;

        // Drops the last segment of the files directory and appends /databases/, so /x/app/files
        // gives /x/app/databases/.
        String filesPath = this.context.getFilesDir().getPath();
        this.databasePath = filesPath.substring(0, filesPath.lastIndexOf("/"));
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append("/databases/");
        this.databasePath = sb.toString();

        backupManager = new BackupManager(context);
        // Mode 0 opens the "Options" preferences privately, and copyFromAssets writes the chosen
        // version through this editor.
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
            sb.append(bibleFileName);
            // A missing or non-database file throws SQLiteException, leaves existing null, and
            // returns false.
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
        // A device in "en_US" gives "en", which selects the kjv asset and "kjv_apocrypha". Only
        // "pt" selects the bible asset and "acf".
        String currentLanguage = Locale.getDefault().getLanguage().toString();
        String fname;
        if (!currentLanguage.contentEquals("pt")) {
            fname = kjvFileName;
            // The version preference is committed before the copy starts, so it already names the
            // chosen version even if the copy then fails.
            this.preferencesEditor.putString("versaob", "kjv_apocrypha");
            this.preferencesEditor.commit();
        } else {
            fname = bibleFileName;
            this.preferencesEditor.putString("versaob", "acf");
            this.preferencesEditor.commit();
        }

        InputStream input = context.getAssets().open(fname);
        OutputStream output = null;
        try {
            input = new GZIPInputStream(input);

            StringBuilder sb = new StringBuilder();
            sb.append(this.databasePath);
            // Either asset is written under bibleFileName, because that is the name the helper and
            // openDatabase open.
            sb.append(bibleFileName);
            output = new FileOutputStream(sb.toString());

            byte[] buffer = new byte[2048];
            while (true) {
                int length = input.read(buffer);
                // read returns -1 at end of stream; each chunk of up to 2048 bytes is written as
                // read.
                if (length <= 0) break;
                output.write(buffer,0,length);
            }

            output.flush();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                input.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    /**
     * Copies the bundled database over the current one
     */
    public void prepareDatabase() throws IOException {
        // Makes the helper create the databases directory and file before the copy replaces it.
        this.getReadableDatabase();
        try {
            this.copyFromAssets();
        } catch (IOException e) {
            // remove the partial file so a later ensureDatabase copies again
            this.close();
            // deleteDatabase removes the file by the helper's name, which is where both copy paths
            // write.
            this.context.deleteDatabase(bibleFileName);
            throw e;
        }
    }

    public void ensureDatabase() throws IOException{
        if (!this.databaseExists()) {
            this.getReadableDatabase();
            try {
                this.copyFromAssets();
            } catch (IOException e) {
                // remove the partial file so the next call copies again
                this.close();
                this.context.deleteDatabase(bibleFileName);
                throw e;
            }
        }
    }

    public void openDatabase() throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append(bibleFileName);
        String path = sb.toString();
        try {
            // On failure the database field keeps whatever it held before.
            this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e){
            // failure to open is ignored
        }
    }

    public void openReadWriteDatabase() throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append(bibleFileName);
        String path = sb.toString();
        // Unlike openDatabase, an open failure here reaches the caller as SQLException.
        this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // No write-ahead log is kept beside the file, so the single file the copy writes holds the
        // whole database.
        db.disableWriteAheadLogging();
    }

    /**
     * Left empty because the tables come from the copied asset.
     */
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
