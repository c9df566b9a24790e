/*
 * Checks that BibleDbHelper chooses its Bible by the default locale. With pt-BR, ensureDatabase
 * yields the Portuguese text and stores "acf" as "versaob" in "Options". With US English it yields
 * the KJV text and "kjv_apocrypha". Both read Genesis 1:1 through firstVerse.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BibleDbHelperTest {
    /**
     * Captured when the test instance is created, before the test changes the default, so
     * restoreLocale can put it back and later tests in the same JVM see the usual locale.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Builds a new helper and returns the first row, ordered by versiculo, of book "01O" chapter
     * 1. The cursor closes first, then the finally block closes the helper, even when the query
     * throws.
     */
    private static String firstVerse(Context context) throws Exception {
        BibleDbHelper helper = new BibleDbHelper(context);
        // Must run before getReadableDatabase, since the database file it opens is the one
        // ensureDatabase lays down for the current locale.
        helper.ensureDatabase();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery("select texto from bible where livro = ? and capitulo = ? order by versiculo",
                new String[] {"01O", "1"})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            helper.close();
        }
    }

    @Test
    public void portugueseDeviceUnpacksThePortugueseBible() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("No princípio criou Deus os céus e a terra.", firstVerse(context));
        assertEquals("acf", context.getSharedPreferences("Options", 0).getString("versaob", ""));
    }

    @Test
    public void otherLanguagesGetTheKjvUnderTheSameFileName() throws Exception {
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("In the beginning God created the heaven and the earth.", firstVerse(context));
        assertEquals("kjv_apocrypha", context.getSharedPreferences("Options", 0).getString("versaob", ""));
    }
}
