package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlansTab;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "whole Bible" plan of the plans tab starts a plan, shows today's chapters beside a shown start button,
 *  ticks a chapter and opens the reader on it; the forward arrow walks the days, one chapter each, to the last. */
@RunWith(RobolectricTestRunner.class)
public class PlanoDefaultTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void wholeBiblePlanTicksTodaysChapterAndOpensTheReader() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        Activity home = PlansTab.open();
        User.tap(PlansTab.planCard(home, "A Bíblia inteira"));
        Activity plan = User.next(home);
        assertTrue(plan instanceof PlanoDefault);

        // a first plan is made in the background: the sample Bible's 6 chapters over 6 days; the user starts it
        User.await("the first plan", () -> prefs.getString("i_plano_r_sel", "").split(";").length == 6);
        User.tap(plan, R.id.plano_botao);

        LinearLayout today = plan.findViewById(R.id.linearLayout1);
        CheckBox first = (CheckBox) today.getChildAt(0);
        assertEquals("Gênesis 1", first.getText().toString());
        User.tap(first);
        assertTrue(prefs.getString("i_plano_r_sel", "").startsWith("1"));
        User.tap(first);
        assertFalse(prefs.getString("i_plano_r_sel", "").startsWith("1"));

        View read = today.getChildAt(today.getChildCount() - 1);
        User.tap(read);
        assertEquals(1, prefs.getInt("cap", 0));
        Intent reader = shadowOf(plan).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), reader.getComponent().getClassName());

        // one chapter a day, and the forward arrow goes on to the 6th day, the last chapter
        String button = plan.getString(R.string.plano_biblia);
        String[] days = {"Gênesis 1", "Gênesis 2", "Salmos 23", "Mateus 1", "João 3", "Apocalipse 22"};
        for (int day = 0; day < days.length; day++) {
            if (day > 0) User.tap(plan, R.id.plano_avancar);
            assertEquals(days[day] + "\n" + button + "\n", User.shownText(today));
        }
    }
}
