package app.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void hymnalIsUnpackedAndReadByTableAndId() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        helper.openDataBase();
        // the query CyrinexMainActivity makes for hymn 1 of the "cc" hymnal
        try (Cursor c = helper.getWritableDatabase().query("cc", new String[] {"titulo", "id", "texto"},
                "id = ?", new String[] {"1"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Castelo forte", c.getString(0));
        } finally {
            helper.close();
        }
    }
}
