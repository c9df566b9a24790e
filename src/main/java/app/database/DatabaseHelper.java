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
 * The hymnals database (one table per hymnal: hc, cc, nc, hcc, ccb, adv, with columns id, titulo
 * and texto). It is unpacked once from the gzip asset "hinarios.jpg" into the databases directory
 * under the same name; the screens then query it through getWritableDatabase().
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String fileName = "hinarios.jpg";
    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, fileName, null, 1);
        this.context = context;
    }

    private boolean databaseExists() {
        SQLiteDatabase existing = null;
        try {
            existing = SQLiteDatabase.openDatabase(context.getDatabasePath(fileName).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (existing != null) {
            existing.close();
        }
        return existing != null;
    }

    private void copyFromAssets() throws IOException {
        File target = context.getDatabasePath(fileName);
        target.getParentFile().mkdirs();
        InputStream input = new GZIPInputStream(context.getAssets().open(fileName));
        OutputStream output = new FileOutputStream(target);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        input.close();
    }

    /** Unpacks the asset unless a readable copy is already there. */
    public void createDataBase() throws IOException {
        if (!databaseExists()) {
            copyFromAssets();
        }
    }

    public void openDataBase() throws SQLException {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(fileName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
