/*
 * Tests importing a user's SQLite Bible file from external storage into the app's Bible database.
 * Each test builds a file with a Bible table, picks it in FileExploreActivity's list and confirms
 * the dialog. The import runs as an AsyncTask whose executor is replaced so that it runs inline,
 * except in one test that gives it a real thread. Results are read back through BibleDbHelper and
 * the "Options" preferences. A good file replaces the Bible, becomes the chosen version and leaves
 * a backup copy, while a short or malformed file shows the import error and leaves Genesis 1:1 as
 * it was.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.database.BibleDbHelper;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileExploreActivityTest {
    /**
     * Saved before portugueseDevice runs, so that restoreLocale can put back the previous default.
     */
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE, so this is the same "Options" file the activity writes its chosen
     * version to.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("Options", 0);

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        // Marks external storage as mounted, so the activity can read the folder where userBible
        // writes its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the import task runs as soon as it is started, its results posted to the main thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** A user's Bible file: table Bible(Book, Chapter, Verse, Scripture), books numbered from 1. */
    private static File userBible(String name, int rows) {
        // The file goes at the top of external storage, where confirmImport expects to find it
        // listed by name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Bible (Book TEXT, Chapter TEXT, Verse TEXT, Scripture TEXT)");
        // All inserts are written in one transaction, so the thousands of rows commit in one step
        // rather than one commit per row.
        db.beginTransaction();
        // Rows 0 to 5999 go to book 1 and the rest to book 43. Chapter is (i % 6000) / 100 + 1 and
        // verse is i % 100 + 1, so each chapter holds 100 verses. With 7000 rows the last row, i =
        // 6999, becomes book 43, chapter 10, verse 100 with text "Verso 6999".
        for (int i = 0; i < rows; i++) {
            db.execSQL("INSERT INTO Bible VALUES (?,?,?,?)", new Object[] {
                    String.valueOf(i < 6000 ? 1 : 43), String.valueOf(i % 6000 / 100 + 1),
                    String.valueOf(i % 100 + 1), "Verso " + i});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return file;
    }

    /** Picks the file in the list, confirms, and waits for the import to end; returns the activity. */
    private FileExploreActivity importFile(File file) throws Exception {
        FileExploreActivity activity = Robolectric.buildActivity(FileExploreActivity.class).setup().get();
        confirmImport(activity, file);
        // Runs what the import posted back to the main thread, such as the dialog and the
        // preference changes, before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the file in the list and confirms the import. */
    private static void confirmImport(FileExploreActivity activity, File file) {
        ListView list = activity.findViewById(R.id.list);
        // Stays -1 when no adapter item equals the file name, so the assertion below fails instead
        // of clicking a wrong row; when names repeat, the last match wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (file.getName().equals(list.getAdapter().getItem(i))) position = i;
        }
        assertTrue("file listed", position >= 0);
        // The click passes no view, and the position also serves as the row id.
        list.performItemClick(null, position, position);
        // The confirmation is the latest dialog shown after the item click.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String verse(String book, int chapter, int verse) throws Exception {
        // A new helper is opened for each read and closed afterwards, so every read sees what the
        // import has committed.
        BibleDbHelper helper = new BibleDbHelper(context);
        helper.ensureDatabase();
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "select texto from bible where livro = ? and capitulo = ? and versiculo = ?",
                new String[] {book, String.valueOf(chapter), String.valueOf(verse)})) {
            // Returns null when no row matches, which is how the tests show that a chapter is
            // absent after an import.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    /** The import error shows, Genesis 1:1 still reads as before, and the chosen version is not the file. */
    private void assertRefusedWithTheBibleKept(String kept) throws Exception {
        // The latest dialog must be showing, and its message must be the import_erro string.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(context.getString(R.string.import_erro),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(kept, verse("01O", 1, 1));
        // Only a successful import sets versaob to the "sqlite_"-prefixed file name, so a refused
        // import must leave some other value there.
        assertFalse(prefs.getString("versaob", "").startsWith("sqlite_"));
    }

    @Test
    public void importedFileReplacesTheBibleAndBecomesTheChosenVersion() throws Exception {
        // 7000 rows is accepted, while the test with 6999 rows is refused.
        importFile(userBible("minha.sqlite", 7000));
        assertEquals("sqlite_minha.sqlite", prefs.getString("versaob", ""));
        assertEquals("sqlite_minha.sqlite", prefs.getString("sqlite", ""));
        // Row 0 (book 1, 1:1) must read back under code 01O, and row 6999 (book 43, 10:100) under
        // 43N.
        assertEquals("Verso 0", verse("01O", 1, 1));
        assertEquals("Verso 6999", verse("43N", 10, 100));
        // The file holds no book 19, so this chapter disappears after the import: the file
        // replaces the Bible instead of being merged into it.
        assertEquals(null, verse("19O", 23, 1));
        // The imported file must also be kept as versions/sqlite_minha.sqlite.jpg under the
        // package folder, with a length above zero.
        File backup = new File(context.getExternalFilesDir(null),
                context.getPackageName() + "/versions/sqlite_minha.sqlite.jpg");
        assertTrue(backup.length() > 0);
    }

    @Test
    public void leavingTheScreenWhileTheImportRunsStillReplacesTheBible() throws Exception {
        File file = userBible("minha.sqlite", 7000);
        // A one-element array lets the executor lambda pass out the thread it creates.
        Thread[] task = new Thread[1];
        // From here on each task runs on its own thread, so the test can destroy the screen while
        // the import is still running.
        ShadowPausedAsyncTask.overrideExecutor(r -> (task[0] = new Thread(r)).start());
        ActivityController<FileExploreActivity> screen = Robolectric.buildActivity(FileExploreActivity.class).setup();
        // another writer holds the Bible for a moment, so the import waits to begin writing its rows
        SQLiteDatabase other = SQLiteDatabase.openDatabase(
                context.getDatabasePath(context.getString(R.string.db_name)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        other.beginTransactionNonExclusive();
        confirmImport(screen.get(), file);
        while (task[0] == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // Polls the task's stack until it is inside beginTransaction, waiting on the other writer,
        // or until the thread has ended. Only then is the screen destroyed, so the destruction
        // falls during the import.
        while (task[0].isAlive() && Arrays.stream(task[0].getStackTrace())
                .noneMatch(f -> f.getMethodName().equals("beginTransaction"))) Thread.sleep(1);
        screen.pause().stop().destroy();   // the user leaves while the import runs
        // Releasing the other writer lets the import go on after its screen is gone.
        other.endTransaction();
        other.close();
        // Joins the task first, then idles the looper, so that results posted to the main thread
        // have run before the preferences are checked.
        task[0].join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sqlite_minha.sqlite", prefs.getString("versaob", ""));
        assertEquals("Verso 6999", verse("43N", 10, 100));
    }

    @Test
    public void fileWithFewerThan7000VersesIsRefusedAndTheBibleKept() throws Exception {
        // Read before the import so the refusal can be compared against the text already in place.
        String kept = verse("01O", 1, 1);
        // One row short of the 7000 the accepted import uses.
        importFile(userBible("curta.sqlite", 6999));
        assertRefusedWithTheBibleKept(kept);
    }

    @Test
    public void fileWithANonNumericVerseIsRefusedAndTheBibleKept() throws Exception {
        String kept = verse("01O", 1, 1);
        File file = userBible("errada.sqlite", 7000);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A single non-numeric Verse value in the last row must make the whole file be refused,
        // not just that row.
        db.execSQL("UPDATE Bible SET Verse = 'x' WHERE Scripture = 'Verso 6999'");
        db.close();
        importFile(file);
        assertRefusedWithTheBibleKept(kept);
    }

    @Test
    public void backupThatCannotReadTheBibleIsReportedAsFailed() throws Exception {
        // Calls backupDatabase directly, without picking a file in the list.
        FileExploreActivity activity = Robolectric.buildActivity(FileExploreActivity.class).setup().get();
        // a Bible file whose first read fails with an I/O error
        File bible = context.getDatabasePath(context.getString(R.string.db_name));
        assertTrue(bible.delete());
        // With the Bible file replaced by this link, the backup's read fails. backupDatabase must
        // record that in hasError and return, since the assertion runs after the call.
        Files.createSymbolicLink(bible.toPath(), Paths.get("/proc/self/mem"));
        activity.backupDatabase("minha.sqlite");
        assertTrue(activity.hasError);
    }
}
