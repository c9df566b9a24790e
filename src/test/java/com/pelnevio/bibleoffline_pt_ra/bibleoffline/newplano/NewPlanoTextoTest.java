/*
 * Drives the plan reader end to end. PlansTab opens the plans tab, a plan and its shown day, a
 * reading row is tapped, and awaitText polls until the chapter text appears, because the chapter
 * loads off the main thread. The offline test reads Gênesis 1 of the one-year plan and the online
 * test reads Salmos 23 of Esperança. Both check the toolbar's book and chapter and the read flag
 * the floating button writes. The audio test seeds a version and a downloaded file before opening
 * the reader.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.ReaderTest;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the launcher, the plans tab, a plan and a day's reading, the plan reader shows the reading's title and
 *  chapter (from the sample Bible) and its "next" button marks it read. The chapter loads on AsyncTask's own executor. */
@RunWith(RobolectricTestRunner.class)
public class NewPlanoTextoTest {
    private final Locale before = Locale.getDefault();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Polls the whole window's text rather than one view, so it does not depend on which view
     * holds the chapter. It returns the same activity so calls can be chained.
     */
    private static Activity awaitText(Activity reader, String text) {
        User.await("the plan reader shows \"" + text + "\"",
                () -> User.shownText(reader.getWindow().getDecorView()).contains(text));
        return reader;
    }

    /** The toolbar's book and chapter buttons, as the user sees them. */
    private static void assertTitle(Activity reader, String book, String chapter) {
        TextView b = reader.findViewById(R.id.bible_mode_livro);
        assertTrue(User.visible(b));
        assertEquals(book, b.getText().toString());
        // The chapter button sits in an action view of the options menu, so it is reached through
        // Robolectric's record of the menu.
        MenuItem cap = shadowOf(reader).getOptionsMenu().findItem(R.id.bible_cap);
        TextView c = cap.getActionView().findViewById(R.id.bible_mode_cap);
        assertTrue(User.visible(c));
        assertEquals(chapter, c.getText().toString());
    }

    /** The launcher, the plans tab, "A Bíblia em um ano" and its first reading, Gênesis 1, in the plan reader. */
    private static Activity openGenesis1() {
        Activity home = PlansTab.open();
        User.tap(PlansTab.planCard(home, "A Bíblia em um ano"));
        Activity plan = User.next(home);
        User.tap(PlansTab.row(PlansTab.shownDay(plan), "Gênesis 1"));
        // The first verse of the chapter shows that the chapter has loaded.
        return awaitText(User.next(plan), "No princípio criou Deus os céus e a terra.");
    }

    @Test
    public void offlinePlanDayShowsItsChapterAndIsMarkedRead() {
        Activity reader = openGenesis1();
        assertTrue(reader instanceof NewPlanoTexto);
        assertTitle(reader, "Gênesis", "1");
        // Guards against the reader showing another reading's text, in this case the psalm from
        // the online plan.
        assertFalse(User.shownText(reader.getWindow().getDecorView()).contains("O Senhor é o meu pastor"));

        User.tap(reader, R.id.fabava);
        // all365day_0_0 is item 0 of day 0 of the one-year plan.
        assertTrue(prefs.getBoolean("all365day_0_0", false));
    }

    @Test
    public void theDaysChapterPlaysAndTheShownBarFollowsIt() throws Exception {
        // The version and the file are set before openGenesis1, so they already exist when the
        // reader opens and the audio item is clicked.
        prefs.edit().putString("versaob", "acf").commit();
        ReaderTest.downloaded("acf/mp3/01O_1.mp3");
        Activity reader = openGenesis1();
        // Asserting the returned boolean makes a missing or unhandled audio item fail at this
        // point.
        assertTrue(shadowOf(reader).clickMenuItem(R.id.imageaudio));
        User.play(30_000);
        User.await("the plan reader's audio bar shows", () -> User.visible(reader.findViewById(R.id.bar_audio)));
        ReaderTest.assertAudioBarFollowsPlayback(reader.findViewById(R.id.audio_seekbar), reader.findViewById(R.id.audio_time));
    }

    @Test
    public void onlinePlanDayShowsItsPsalmAndIsMarkedRead() {
        Activity plan = PlansTab.openPlanDay("Esperança", 2);
        User.tap(PlansTab.row(PlansTab.shownDay(plan), "Salmos 23").findViewById(R.id.dayRow));
        Activity reader = awaitText(User.next(plan), "O Senhor é o meu pastor, nada me faltará.");
        assertTrue(reader instanceof NewPlanoTexto);
        assertTitle(reader, "Salmos", "23");

        User.tap(reader, R.id.fabava);
        // Item 1 of day 0: the psalm follows the text card, which is item 0.
        assertTrue(prefs.getBoolean("internet_esperanca_0_1", false));
    }
}
