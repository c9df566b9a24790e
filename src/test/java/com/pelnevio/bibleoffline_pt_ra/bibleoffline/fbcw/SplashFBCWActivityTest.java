/*
 * Clicks the three buttons of the partner splash screen in turn and checks what each one does. The
 * news button starts a view intent for the article. The "no" button starts a view intent for the
 * partner app's store listing, flagged to start in a new task. The "yes" button finishes the
 * splash.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fbcw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashFBCWActivityTest {

    @Test
    public void buttonsOpenTheArticleTheStoreListingOrCloseTheSplash() {
        SplashFBCWActivity activity = Robolectric.buildActivity(SplashFBCWActivity.class).setup().get();

        // getNextStartedActivity takes the oldest intent off the queue, so each click's intent is
        // read before the next click adds its own.
        activity.findViewById(R.id.btnNews).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://www.orangeobserver.com/article/churches-join-for-bigger-purpose",
                article.getDataString());

        // the partner app is not installed: its store listing opens instead
        activity.findViewById(R.id.btnNo).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.inpeace.fbcwbrasil.orlando", store.getDataString());
        // The new-task bit is tested with a mask because the intent may carry other flags as well.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        activity.findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }
}
