/*
 * Two Robolectric tests of the online plan screen, each seeding a start date in "Options" before
 * the screen opens. The first goes in through PlansTab on the plan's second day and ticks a verse
 * row. The second starts the screen directly with an intent carrying the plan id, title and day
 * count, with every day marked read, then polls the percent text. Ticks are stored under the plan
 * id, the day index and the row index joined by underscores.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlansTab;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An online plan of the plans tab reads today's lines from Firestore, names the verse's book, and stores a tick;
 *  a course read to its last day shows 100 %. */
@RunWith(RobolectricTestRunner.class)
public class BoasVindasAnimationTest {
    /**
     * One day in milliseconds, used to move a stored start date back by whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void secondDayShowsIsaiahAndATickIsStored() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        // A start one day back makes today day index 1, the second day asked for below.
        prefs.edit().putLong("internet_esperanca_date", System.currentTimeMillis() - DAY).commit();
        Activity plan = PlansTab.openPlanDay("Esperança", 2);
        assertTrue(plan instanceof BoasVindasAnimation);
        RecyclerView today = PlansTab.shownDay(plan);
        View verse = PlansTab.row(today, "Isaías 40:31");
        User.tap(verse.findViewById(R.id.checkBox));
        assertTrue(((CheckBox) verse.findViewById(R.id.checkBox)).isChecked());
        // "internet_esperanca_1_1" is day index 1 and row index 1, which is the verse's row on
        // that day.
        assertTrue(prefs.getBoolean("internet_esperanca_1_1", false));
    }

    @Test
    public void aCourseReadToItsLastDayShowsAHundredPercent() {
        // no course of the shipped catalogue is an internet_academia plan: its screen is opened by its intent, on the
        // 3rd and last day, with every day read
        String plan = "internet_academia_lideranca";
        SharedPreferences.Editor read = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putLong(plan + "_date", System.currentTimeMillis() - 2 * DAY);
        // Marks row 0 of days 0, 1 and 2 read. The commit follows, so all of this is written
        // before the screen starts.
        for (int day = 0; day < 3; day++) read.putBoolean(plan + "_" + day + "_0", true);
        read.commit();
        // The Brazilian Portuguese locale is set before the screen starts. Picasso's content
        // provider is set up by hand for the screen's image loading.
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity course = User.start(new Intent(RuntimeEnvironment.getApplication(), BoasVindasAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, plan)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE, "Liderança")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, "3"));
        TextView percent = course.findViewById(R.id.progressPercentText);
        // Polls until the percent view is visible and reads exactly "100%", three days read out of
        // three.
        User.await("the course at 100 %", () -> User.visible(percent) && percent.getText().toString().equals("100%"));
    }
}
