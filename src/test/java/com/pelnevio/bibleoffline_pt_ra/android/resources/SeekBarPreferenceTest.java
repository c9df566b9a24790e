/*
 * Builds a SeekBarPreference by hand with a max of 40 and attaches it to a PreferenceManager made
 * through reflection, so it has a place to persist. It then ends a touch on a slider at 22. The
 * test checks that the change listener was offered the value exactly once, and that 22 was saved
 * under NEW_fonte in the default shared preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    @Test
    public void fontSizeSliderOffersAndStoresTheValue() {
        Application app = RuntimeEnvironment.getApplication();
        SeekBarPreference preference = new SeekBarPreference(app,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, "40").build());
        preference.setKey("NEW_fonte");
        // The PreferenceManager constructor and onAttachedToHierarchy are not public, hence the
        // reflection. Attaching gives the preference the manager it writes through.
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app));
        ReflectionHelpers.callInstanceMethod(preference, "onAttachedToHierarchy",
                ReflectionHelpers.ClassParameter.from(PreferenceManager.class, manager));
        List<Object> offered = new ArrayList<>();
        preference.setOnPreferenceChangeListener((p, value) -> offered.add(value));

        SeekBar seekBar = new SeekBar(app);
        seekBar.setMax(40);
        seekBar.setProgress(22);
        preference.onStopTrackingTouch(seekBar);

        assertEquals(1, offered.size());
        // The listener receives the value as an Object. Comparing its toString with "22" accepts
        // it whether it arrives as a number or as a string.
        assertEquals("22", offered.get(0).toString());
        assertEquals(22, PreferenceManager.getDefaultSharedPreferences(app).getInt("NEW_fonte", 0));
    }
}
