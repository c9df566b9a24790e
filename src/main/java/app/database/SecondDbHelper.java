/*
 * Opens a database named "second.split" in the app's databases directory. ensureDatabase has
 * SQLiteOpenHelper create the file when it can't be opened. openDatabase then holds a separate
 * read-only handle that close releases before the helper's own. No asset copy happens in this
 * class, and onCreate adds no tables.
 */
package app.database;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

public class SecondDbHelper extends SQLiteOpenHelper {

    private static String databaseFileName = "second.split";
    private final Context context;
    private SQLiteDatabase database;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private String databasePath;

    public SecondDbHelper(Context context) {

        super(context, databaseFileName, null, 1);
        this.context = context;

        // Drops the last segment of the files directory and appends /databases/, so /x/app/files
        // becomes /x/app/databases/.
        String filesPath = this.context.getFilesDir().getPath();
        this.databasePath = filesPath.substring(0, filesPath.lastIndexOf("/"));
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append("/databases/");
        this.databasePath = sb.toString();

        // Logs the full database path at verbose level.
        Log.v("BD: context() MAIN", this.databasePath + databaseFileName);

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
            sb.append(databaseFileName);
            // An unopenable file throws SQLiteException, leaves existing null, and makes the
            // method return false.
            existing = SQLiteDatabase.openDatabase(sb.toString(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (existing != null) {
            existing.close();
        }
        return existing != null;
    }

    public void ensureDatabase() throws IOException{
        if (!this.databaseExists()) {
            // Creates the file through the helper, so the result has no tables unless another part
            // of the app adds them.
            this.getReadableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    public void openDatabase() throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append(databaseFileName);
        String path = sb.toString();
        try {
            // If the open fails, the field keeps its earlier value, which may be null.
            this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e){
            // failure to open is ignored
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging is turned off on every open, so the database stays in one file.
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
