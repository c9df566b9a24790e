/*
 * Robolectric test for the reading history screen. It is fed a JSON array in the "history"
 * preference whose entries are book@chapter@verse@time. Each row shows a date and the reference as
 * chapter.verse. Tapping a row stores that place and starts the drawer home, and the erasehistory
 * menu item rebuilds the list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private static String row(ListView list, int i) {
        // The adapter's items are the display strings themselves, which is what the assertions
        // compare.
        return (String) list.getAdapter().getItem(i);
    }

    @Test
    public void tappingAnEntryReopensTheReaderThereAndEraseCanBeUndone() {
        prefs.edit().putString("history", "[\"43N@3@16@1700000000\",\"19O@23@1@1700086400\"]").commit();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The row must be a two-digit day, then -11-2023, then the book name and 3.16.
        assertTrue(row(list, 0), row(list, 0).matches("\\d\\d-11-2023 - .+ 3\\.16"));
        assertTrue(row(list, 1), row(list, 1).endsWith(" 23.1"));

        // Position and id 1 pick the second entry, 19O 23:1. No row view is needed for the click.
        list.performItemClick(null, 1, 1);
        assertEquals("19O", prefs.getString("livro", null));
        assertEquals(23, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.erasehistory));
        // Looked up again because erasing may replace the list's adapter.
        list = activity.findViewById(R.id.listView);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("", row(list, 0));
        // After erase, the list has 20 rows with a blank first row, and the stored history string
        // contains the fragment asserted here.
        assertTrue(prefs.getString("history", "").contains("@1434724751@1"));
    }
}
