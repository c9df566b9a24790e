/*
 * Tests the day-card screen on two paths. One reaches it through the plans tab for the online plan
 * Esperança. The other builds it directly from an intent that names an offline devotional. On
 * both, the floating button writes a read flag to the Options preferences and asks for
 * NewPlanoTexto to start. The online path also checks the day id passed on and that the card
 * finishes itself.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A day card of a plan shows its text; "next" marks it read and chains to the day's next card. */
@RunWith(RobolectricTestRunner.class)
public class DevPlanoTextoActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read after the taps, so it sees whatever the screen wrote under the plan's keys.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("Options", 0);

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * setClass fills in the target, so callers only pass extras.
     */
    private DevPlanoTextoActivity open(Intent intent) {
        return Robolectric.buildActivity(DevPlanoTextoActivity.class,
                intent.setClass(context, DevPlanoTextoActivity.class)).setup().get();
    }

    private static String text(DevPlanoTextoActivity activity) {
        // Trimmed so that surrounding whitespace does not affect the equality checks.
        return ((TextView) activity.findViewById(R.id.devocional)).getText().toString().trim();
    }

    @Test
    public void onlineDayCardIsReadThenTheNextCardOfTheDayOpens() {
        // Waits until Esperança's shown day lists two rows, the text card and a reading, before a
        // row is picked.
        Activity plan = PlansTab.openPlanDay("Esperança", 2);
        User.tap(PlansTab.row(PlansTab.shownDay(plan), "Dia 1 - Esperança").findViewById(R.id.dayRow));
        Activity card = User.next(plan);
        assertTrue(card instanceof DevPlanoTextoActivity);
        assertEquals("Leia o texto do dia com calma e medite nele durante o dia.", text((DevPlanoTextoActivity) card));
        assertTrue(User.visible(card.findViewById(R.id.devocional)));

        User.tap(card, R.id.fabava);
        // The key is "internet_" plus the plan name, then day 0 and item 0: the first card of the
        // first day.
        assertTrue(prefs.getBoolean("internet_esperanca_0_0", false));
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(NewPlanoTexto.class.getName(), next.getComponent().getClassName());
        // Item 1 is the one after the card's own item 0. It matches internet_esperanca_0_1, which
        // NewPlanoTextoTest marks for the psalm.
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY_ID, -1));
        assertTrue(card.isFinishing());
    }

    @Test
    public void offlineDevotionalReadsItsDayFromTheResourcesAndIsMarkedRead() {
        DevPlanoTextoActivity activity = open(new Intent()
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, "conhecendojesus")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DEV_ID, 1));
        // EXTRA_DEV_ID counts from zero, so id 1 shows the heading for "Dia 2".
        assertTrue(text(activity).startsWith("Conhecendo Jesus\nDia 2:"));

        activity.findViewById(R.id.fabava).performClick();
        // Offline devotionals use a different key shape: the name, then "_devotional_", then the
        // same zero-based id.
        assertTrue(prefs.getBoolean("conhecendojesus_devotional_1", false));
        assertEquals(NewPlanoTexto.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
