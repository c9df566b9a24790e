/*
 * Walks the hymnal from its own main screen to one hymn. It taps the titles tab, finds the visible
 * title list in the pager and taps its second row. It then checks the stored id and the lyrics on
 * the screen that opens. The @Before step picks the "hc" book in "Options" before any screen
 * starts.
 */
package com.pelnevio.cyrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hymnal over the sample "hc" book: the title tab lists the hymns, a title picks one, whose screen shows its lyrics. */
@RunWith(RobolectricTestRunner.class)
public class CyrinexTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void harpaCrista() {
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putString("hino", "hc").commit();
    }

    @Test
    public void aTitleInTheListOpensThatHymnWithItsLyrics() {
        // nothing in the app opens the hymnal: it starts at its own screen
        Activity hymnal = User.start(new Intent(context, CyrinexTabMainActivity.class));
        User.tapText(hymnal, hymnal.getString(R.string.hinos_titulos));
        Screens.frames(hymnal);
        ViewPager pager = hymnal.findViewById(R.id.view_pager);
        // The titles tab is page 1 of the pager.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView list = null;
        // The pager keeps neighbouring pages as children too, so the list taken is the one on
        // screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.myList);
            if (User.visible(page)) list = (RecyclerView) page;
        }
        assertNotNull("no title list shown", list);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(User.shownText(second), User.shownText(second).contains("Louvai ao Senhor, todas as nações"));
        User.tap(second);
        // The row at adapter position 1 stores hinoid 2, so the stored id is one above the
        // position here.
        assertEquals(2, context.getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("hinoid", 0));

        Activity hymn = User.next(hymnal);
        assertTrue(hymn instanceof CyrinexMainActivity);
        String lyrics = User.shownText(hymn.findViewById(R.id.hymnLayout));
        assertTrue(lyrics, lyrics.contains("Louvai ao Senhor todas as nações, louvai-o todos os povos."));
    }
}
