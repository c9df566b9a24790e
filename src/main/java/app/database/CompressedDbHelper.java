package app.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Opens a read-only SQLite database. It is unpacked from a gzip file in the files directory into
 * the app's databases directory under the same name.
 */
public class CompressedDbHelper extends SQLiteOpenHelper {

    private static String databaseFileName = "libplayservices.jpg";
    private final Context context;
    private SQLiteDatabase database;

    private String databasePath;

    public CompressedDbHelper(Context context) {

        super(context, databaseFileName, null, 1);
        this.context = context;

        String filesPath = this.context.getFilesDir().getPath();
        // Takes the parent of the files directory and appends "/databases/". For example,
        // "/data/data/pkg/files" becomes "/data/data/pkg/databases/". The trailing slash lets file
        // names be appended directly.
        this.databasePath = filesPath.substring(0, filesPath.lastIndexOf("/"));
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append("/databases/");
        this.databasePath = sb.toString();
    }

    // copyDatabase copia as entradas do arquivo comprimido
    // para o arquivo descomprimido no diretorio de memoria dedicado
    private void copyDatabase() throws IOException {

        // 1. Abre a Stream para o arquivo comprimido
        // 2. Abre a Stream para o arquivo a ser criado
        // 3. Copia a entrada para o arquivo a ser criado com um buffer de 1k
        String fName = CompressedDbHelper.databaseFileName;

        // caminho do arquivo comprimido, na pasta files
        InputStream input = new FileInputStream(this.context.getFilesDir() + "/" + fName);
        OutputStream output = null;
        try {
            // 1. aqui abrimos a stream para o arquivo comprimido
            input = new GZIPInputStream(input);

            // caminho do diretorio de memoria dedicado do aplicativo, onde a bd é armazenada
            StringBuilder sb = new StringBuilder();
            sb.append(this.databasePath);
            sb.append(CompressedDbHelper.databaseFileName);
            output = new FileOutputStream(sb.toString());


            // 3. copiamos o conteudo descomprimido para o arquivo no diretorio dedicado
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream. A zero count also ends the copy.
            while (true) {
                int length = input.read(buffer);
                if (length <= 0)
                    break;
                output.write(buffer, 0, length);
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

    /**
     * Check whether or not database exists in application folder
     */
    public boolean databaseExists() {
        SQLiteDatabase existing = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(this.databasePath);
            sb.append(CompressedDbHelper.databaseFileName);
            // The file counts as present only if SQLite can open it read-only. A missing or
            // unreadable file counts as absent.
            existing = SQLiteDatabase.openDatabase(sb.toString(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (existing != null) {
            existing.close();
        }
        return existing != null;
    }

    @Override
    public synchronized void close() {
        // Closes the connection from openDatabase as well as the one the base helper holds.
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    /**
     * Final preparation of Database before opening it in app
     */
    public void createDatabase() throws IOException {
        if (!this.databaseExists()) {
            // Opening through the helper first lets the framework create the databases directory
            // and a file, which the copy then overwrites.
            this.getReadableDatabase();
            try {
                this.copyDatabase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }

        }
    }

    public void openDatabase() throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.databasePath);
        sb.append(CompressedDbHelper.databaseFileName);
        String path = sb.toString();
        try {
            // If the open fails, the field keeps its previous value, which may be null.
            this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e){
            // failure to open is ignored
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Keeps the rollback journal instead of write-ahead logging for connections opened through
        // the helper.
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
