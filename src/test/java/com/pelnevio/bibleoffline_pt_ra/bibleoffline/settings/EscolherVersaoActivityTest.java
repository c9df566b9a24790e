/*
 * Tests the screen that asks whether the home uses the bottom menu or the drawer. Its two check
 * boxes clear each other; continuing stores escolheumenu as 2 for the bottom menu or 1 for the
 * drawer and opens YourAppMainActivity or YourAppMainActivityDrawer to match. The launching
 * intent's data and classw extra go on to that home, and the chooser finishes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EscolherVersaoActivityTest {
    /**
     * The same Options file the chooser writes and the home screens read.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Test
    public void checkingBottomMenuStoresTwoAndOpensTheBottomHomeWithTheLink() {
        // A link and an extra that the chooser must pass through unchanged to the home it opens.
        Intent start = new Intent().setData(Uri.parse("bibliajfa://app")).putExtra("classw", "plano");
        EscolherVersaoActivity activity = Robolectric.buildActivity(EscolherVersaoActivity.class, start).setup().get();
        CheckBox home = activity.findViewById(R.id.checkHomeMenu), drawer = activity.findViewById(R.id.checkDrawerMenu);
        // menufirst is already set once the screen is up, before any choice is made.
        assertTrue(prefs.getBoolean("menufirst", false));
        // With no stored choice, the drawer is checked by default.
        assertTrue("first run preselects the drawer", drawer.isChecked());

        home.performClick();
        assertFalse("one box clears the other", drawer.isChecked());
        activity.findViewById(R.id.buttonContinue).performClick();

        assertEquals(2, prefs.getInt("escolheumenu", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("plano", next.getStringExtra("classw"));
        assertEquals(Uri.parse("bibliajfa://app"), next.getData());
        // The chooser closes itself, so Back does not lead to it again.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedBottomChoiceIsShownAndDrawerChoiceOpensTheDrawerHome() {
        // A stored 2 must show as the bottom-menu box checked when the screen opens.
        prefs.edit().putInt("escolheumenu", 2).commit();
        EscolherVersaoActivity activity = Robolectric.buildActivity(EscolherVersaoActivity.class).setup().get();
        CheckBox home = activity.findViewById(R.id.checkHomeMenu);
        assertTrue(home.isChecked());

        // The images act like their boxes: tapping the drawer image clears the home box, and the
        // continue image sends the choice.
        activity.findViewById(R.id.imageDrawerMenu).performClick();
        assertFalse(home.isChecked());
        activity.findViewById(R.id.imageContinue).performClick();

        // The drawer choice is stored as 1.
        assertEquals(1, prefs.getInt("escolheumenu", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
