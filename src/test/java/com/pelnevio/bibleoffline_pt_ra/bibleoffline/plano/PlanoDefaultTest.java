package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J49: the "whole Bible in N months" plan spreads the chapters over the days, ticks a chapter, opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class PlanoDefaultTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        prefs = context.getSharedPreferences("Options", 0);
        prefs.edit().putBoolean("config_first", true).commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void newPlanStartsTodayTicksAChapterAndOpensTheReader() {
        PlanoDefault activity = Robolectric.buildActivity(PlanoDefault.class).setup().get();
        activity.findViewById(R.id.plano_botao).performClick();

        // a new plan: the sample Bible has 5 chapters, fewer than the days, so the plan is shortened to 5 days
        assertEquals(5, prefs.getString("i_plano_r_sel", "").split(";").length);
        assertFalse(prefs.getString("i_plano_r_sel", "").contains("1"));

        // a day later the saved plan opens on the day's chapters
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        prefs.edit().putInt("plano_inicial_dia", yesterday.get(Calendar.DAY_OF_MONTH))
                .putInt("plano_inicial_mes", yesterday.get(Calendar.MONTH))
                .putInt("plano_inicial_ano", yesterday.get(Calendar.YEAR)).commit();
        activity = Robolectric.buildActivity(PlanoDefault.class).setup().get();
        LinearLayout day = activity.findViewById(R.id.linearLayout1);
        CheckBox first = (CheckBox) day.getChildAt(0);
        String chapter = first.getText().toString();
        assertTrue(chapter, chapter.matches("(Gênesis|Salmos|João|Apocalipse) \\d+"));
        assertFalse(first.isChecked());
        Button read = (Button) day.getChildAt(day.getChildCount() - 1);

        first.performClick();
        assertTrue(prefs.getString("i_plano_r_sel", "").contains("1"));
        first.performClick();
        assertFalse(prefs.getString("i_plano_r_sel", "").contains("1"));

        prefs.edit().putInt("cap", 0).putInt("ver", 9).commit();
        read.performClick();
        assertTrue(prefs.getInt("cap", 0) > 0);
        assertEquals(1, prefs.getInt("ver", 0));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), reader.getComponent().getClassName());
    }
}
