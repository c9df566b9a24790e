/*
 * Drives the verse-of-the-day screen under Robolectric with a Brazilian Portuguese default locale.
 * Before each test it registers Picasso's content provider for the screens' image loading, and
 * after each test it puts back the locale saved when the instance was built. One test walks from
 * the devotionals catalogue to the screen. It derives the expected reference from the verseswidget
 * string array for today's day of year, then taps the verse and the share button and checks the
 * stored place and the started intents. The other test calls loadVerse directly with a day past
 * the last entry.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.squareup.picasso.PicassoProvider;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.app.Activity;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;

/** The verse of the day (reached from the devotionals catalogue): the day's entry of verseswidget read from the bible, opened in the reader or as an image. */
@RunWith(RobolectricTestRunner.class)
public class VerseDayActivityTest {
    /**
     * Read when the test instance is built, before portugueseDevice changes it, so that
     * restoreLocale can hand the previous default back to later tests.
     */
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Both tests match this text with contains, so any text shown before or after the reference
     * and verse does not affect them.
     */
    private static String shown(VerseDayActivity a) {
        return ((TextView) a.findViewById(R.id.verseText)).getText().toString();
    }

    @Test
    public void theDaysVerseFromTheDevotionalsOpensInTheReaderAndAsAnImage() {
        // These two flags put the app past its first-run choice, as the other screen tests do for
        // a returning user of the bottom-nav home.
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity catalogue = DevocionaisActivityTest.openCatalogue();
        Screens.tapRow(catalogue.findViewById(R.id.recyclerView), "Versículo do dia");
        Activity activity = User.next(catalogue);
        // Pattern "D" formats the day of the year, 1 to 366, so day - 1 indexes the array from 0;
        // for example, 1 February gives 32 and reads entry 31.
        int day = Integer.parseInt(new java.text.SimpleDateFormat("D").format(new java.util.Date()));
        // Each entry splits on '|' into a book code, a chapter and a verse, so an entry "X|3|16"
        // makes the check below look for " - 3.16: ".
        String[] ref = context.getResources().getStringArray(R.array.verseswidget)[day - 1].split("\\|");
        String verse = shown((VerseDayActivity) activity);
        assertTrue(verse, verse.contains(" - " + ref[1] + "." + ref[2] + ": "));

        // Tapping the verse must store its reference as the reader's place under livro, cap and
        // ver, and must start the main reader.
        User.tap(activity, R.id.verseText);
        SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertEquals(ref[0], prefs.getString("livro", null));
        assertEquals(Integer.parseInt(ref[1]), prefs.getInt("cap", 0));
        assertEquals(Integer.parseInt(ref[2]), prefs.getInt("ver", 0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));

        // Starting activities are queued, so the reader intent has already been taken off the
        // queue above and this call reads only the share screen's intent.
        User.tap(activity, R.id.shareImageButton);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(ref[0], image.getStringExtra("livrod"));
    }

    @Test
    public void dayAfterTheLastWrapsToTheFirstEntry() {
        // Built on its own, without the catalogue, so that loadVerse can be called with any day
        // number.
        VerseDayActivity activity = Robolectric.buildActivity(VerseDayActivity.class).setup().get();
        // 366 is the largest day a leap year gives. The expected text is chapter 1 verse 1, the
        // first entry, so a day past the end of the array must map back to its start.
        activity.loadVerse(366);
        String verse = shown(activity);
        assertTrue(verse, verse.contains(" - 1.1: No princípio criou Deus os céus e a terra."));
    }
}
