/*
 * Tests the catch-up screen for the one-year plan. Its stored start date is three days back and
 * only day 0 is marked read. With that state the screen reports two overdue days and lists two
 * rows. Restarting moves the start so that the first unread day is today. Advancing through the
 * dialog marks days 0 to 4 read and moves the start to four days back. Both actions set result
 * code 365.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The catch-up screen counts the missed days and moves the plan's start date. */
@RunWith(RobolectricTestRunner.class)
public class CheckPlanoActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    /**
     * Uses the keys the screen reads: the plan key all365day plus "_date" for the start time, and
     * plus "_<day>_0" for the first reading of a day being read.
     */
    @Before
    public void planStartedThreeDaysAgoWithOnlyTheFirstDayRead() {
        Locale.setDefault(new Locale("pt", "BR"));
        prefs = context.getSharedPreferences("Options", 0);
        // commit writes synchronously, so the values are in place before open() builds the
        // activity.
        prefs.edit().putLong("all365day_date", daysAgo(3)).putBoolean("all365day_0_0", true).commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Calendar subtracts calendar days and keeps the time of day, so across a daylight-saving
     * change the span may not be a multiple of 24 hours; daysBack rounds that away.
     */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    /**
     * Rounds to whole days, so the small gap between storing and checking still counts as a whole
     * day: for example, 0.9999 days becomes 1.
     */
    private static int daysBack(long millis) {
        return (int) Math.round((System.currentTimeMillis() - millis) / (24.0 * 60 * 60 * 1000));
    }

    private CheckPlanoActivity open() {
        Intent intent = new Intent(context, CheckPlanoActivity.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY, "all365day")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE, "A Bíblia em um ano");
        // setup() runs create, start and resume, so the views are filled before the test looks
        // them up.
        return Robolectric.buildActivity(CheckPlanoActivity.class, intent).setup().get();
    }

    @Test
    public void missedDaysAreListedAndRestartMakesTheFirstMissedDayToday() {
        CheckPlanoActivity activity = open();
        assertEquals("Você tem 2 dias de leitura atrasados.",
                ((TextView) activity.findViewById(R.id.checkStatus)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.checkList)).getAdapter().getItemCount());

        activity.findViewById(R.id.checkRestartButton).performClick();
        // The start moves from 3 days back to 1 day back; with day 0 already read, day 1 then
        // falls on today.
        assertEquals(1, daysBack(prefs.getLong("all365day_date", 0)));
        assertEquals(365, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("restart", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void advancingToADayMarksEveryDayUpToItRead() {
        CheckPlanoActivity activity = open();
        activity.findViewById(R.id.checkAdvanceButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the dialog's list is day 4, counting from 0.
        dialog.getListView().performItemClick(null, 4, 4);
        // The click's effects are queued on the main looper, so it is drained before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (int day = 0; day <= 4; day++) assertTrue(prefs.getBoolean("all365day_" + day + "_0", false));
        // Four days back makes day 4 the current day, with days 0 to 4 already read.
        assertEquals(4, daysBack(prefs.getLong("all365day_date", 0)));
        assertEquals(365, shadowOf(activity).getResultCode());
    }
}
