/*
 * Robolectric tests that reach the offline yearly plan through the shared PlansTab and User
 * helpers, then check what the plan keeps in the "Options" shared preferences. The start time
 * stored under "all365day_date" decides which page the day pager opens on. Ticks are stored under
 * keys built from the plan prefix, the day index and the row index.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline plan of the plans tab opens on today's day, shows the day's chapters, and a ticked chapter is stored. */
@RunWith(RobolectricTestRunner.class)
public class ReflexaoTextoActivityAnimationTest {
    /**
     * One day in milliseconds. Subtracting a multiple of it from now moves the stored start back
     * by that many whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Locale before = Locale.getDefault();
    /**
     * The same preferences file the plan screen uses. The test can seed a start date before
     * opening the screen and read ticks after it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Taps the plan card by its shown title on the home plans tab and returns the screen that
     * opens. It fails unless that screen is the offline plan activity.
     */
    private static Activity openOfflinePlan() {
        Activity home = PlansTab.open();
        User.tap(PlansTab.planCard(home, "A Bíblia em um ano"));
        Activity plan = User.next(home);
        assertTrue(plan instanceof ReflexaoTextoActivityAnimation);
        return plan;
    }

    @Test
    public void firstOpenStartsTodayAndATickedChapterIsStored() {
        Activity plan = openOfflinePlan();
        // No start date is seeded in this test, so the screen must have stored one itself on first
        // open.
        assertTrue(prefs.contains("all365day_date"));
        assertEquals("Dia 1 de 7", User.withText(plan.getWindow().getDecorView(), "Dia ").getText().toString());

        CheckBox genesis1 = PlansTab.row(PlansTab.shownDay(plan), "Gênesis 1").findViewById(R.id.checkBox);
        assertFalse(genesis1.isChecked());
        User.tap(genesis1);
        // Key "all365day_0_0" means day index 0 and row index 0, the first day's Gênesis 1 row.
        assertTrue(prefs.getBoolean("all365day_0_0", false));
        User.tap(genesis1);
        // The default here is true, so this passes only if false is actually stored, not if the
        // key was merely removed.
        assertFalse(prefs.getBoolean("all365day_0_0", true));
    }

    @Test
    public void aPlanStartedTwoDaysAgoOpensOnItsThirdDay() {
        // A start two days back puts the pager on index 2, the third day. commit() writes the
        // value before the activity reads it.
        prefs.edit().putLong("all365day_date", System.currentTimeMillis() - 2 * DAY).commit();
        Activity plan = openOfflinePlan();
        assertEquals(2, ((ViewPager) plan.findViewById(R.id.tabanim_viewpager)).getCurrentItem());
        // No assertion wraps this call. The check rests on the row lookup finding "Salmos 23"
        // among the shown day's rows.
        PlansTab.row(PlansTab.shownDay(plan), "Salmos 23");
    }
}
