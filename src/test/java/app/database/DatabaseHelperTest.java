/*
 * Unpacks the hymnal database with createDataBase and then openDataBase. It reads table "hc" in
 * ascending id, where the first row is hymn 1, and searches table "adv" with LIKE on the text,
 * expecting exactly one match.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void hymnalsAreUnpackedAndReadByNumberAndByWord() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        helper.openDataBase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // The hymn list reads every title in number order (CyrinexFragment).
        try (Cursor c = db.query("hc", new String[] {"titulo", "id", "texto"}, null, null, null, null, "id ASC")) {
            // Column order follows the projection: index 0 is titulo and index 1 is id.
            c.moveToFirst();
            assertEquals("O Senhor é o meu pastor", c.getString(0));
            assertEquals("1", c.getString(1));
        }
        // The lyrics search matches a word inside the text (CyrinexBuscaResultActivity).
        try (Cursor c = db.query("adv", new String[] {"id", "titulo", "texto"}, "texto like ? order by id",
                new String[] {"% júbilo%"}, null, null, null)) {
            // The space before "júbilo" in the pattern means a match needs a space right before
            // the word. A text that starts with the word, or has it inside another word, does not
            // match.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Celebrai com júbilo ao Senhor", c.getString(1));
        }
        helper.close();
    }
}
