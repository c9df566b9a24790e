/*
 * Opens the Talmidim screen and checks that its tabs are built from the seeded total and that the
 * loading spinner is hidden afterwards.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Talmidim: one tab per day up to talmidim/total of the second database (seed: 40). */
@RunWith(RobolectricTestRunner.class)
public class TalmidimActivityAnimationTest {
    @Test
    public void oneTabPerDayOfTheSeedAndTheSpinnerGoes() {
        // Picasso needs its provider registered before the screen uses it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        TalmidimActivityAnimation activity = Robolectric.buildActivity(TalmidimActivityAnimation.class).setup().get();
        // Running queued main-thread work lets the tabs be built and the spinner hidden before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabanim_tabs);
        assertEquals(40, tabs.getTabCount());
        // Labels are day numbers padded to two digits: 1 becomes "01", and 40 stays "40".
        assertEquals("01", tabs.getTabAt(0).getText().toString());
        assertEquals("40", tabs.getTabAt(39).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBart).getVisibility());
    }
}
