package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The hymnal database: one table per hymnal (cc, hc, nc, hcc, ccb, adv) with id, titulo and texto.
 * It ships gzip'd in the assets and is unpacked into the app's databases directory on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String databaseFileName = "hinarios.jpg";
    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, databaseFileName, null, 1);
        this.context = context;
    }

    private boolean databaseExists() {
        SQLiteDatabase existing = null;
        try {
            existing = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseFileName).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // no usable file yet
        }
        if (existing != null) {
            existing.close();
        }
        return existing != null;
    }

    private void copyDataBase() throws IOException {
        InputStream input = new GZIPInputStream(context.getAssets().open(databaseFileName));
        OutputStream output = new FileOutputStream(context.getDatabasePath(databaseFileName));
        byte[] buffer = new byte[2048];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Unpacks the bundled hymnals unless an openable copy is already there.
     */
    public void createDataBase() throws IOException {
        if (!databaseExists()) {
            // Lets the framework create the databases directory; the copy then replaces the file.
            File dir = context.getDatabasePath(databaseFileName).getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            copyDataBase();
        }
    }

    public void openDataBase() throws SQLException {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseFileName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // the tables come with the bundled file
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // one version only
    }
}
