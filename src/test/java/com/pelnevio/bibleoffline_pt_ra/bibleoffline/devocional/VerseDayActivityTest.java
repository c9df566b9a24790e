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

import ids.ViewIds;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The verse of the day: the day's entry of verseswidget read from the bible, opened in the reader or as an image. */
@RunWith(RobolectricTestRunner.class)
public class VerseDayActivityTest {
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

    private static String shown(VerseDayActivity a) {
        return ((TextView) a.findViewById(ViewIds.verseText)).getText().toString();
    }

    @Test
    public void theDaysVerseOpensInTheReaderAndAsAnImage() {
        VerseDayActivity activity = Robolectric.buildActivity(VerseDayActivity.class).setup().get();
        activity.loadVerse(8); // verseswidget[7] = 19O|23|1
        String verse = shown(activity);
        assertTrue(verse, verse.contains(" - 23.1: ") && verse.contains("pastor"));

        activity.findViewById(ViewIds.verseText).performClick();
        SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertEquals("19O", prefs.getString("livro", null));
        assertEquals(23, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));

        activity.findViewById(ViewIds.shareImageButton).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("19O", image.getStringExtra("livrod"));
        assertEquals("23", image.getStringExtra("capd"));
        assertEquals("1", image.getStringExtra("verd"));
    }

    @Test
    public void dayAfterTheLastWrapsToTheFirstEntry() {
        VerseDayActivity activity = Robolectric.buildActivity(VerseDayActivity.class).setup().get();
        activity.loadVerse(366);
        String verse = shown(activity);
        assertTrue(verse, verse.contains(" - 1.1: No princípio criou Deus os céus e a terra."));
    }
}
