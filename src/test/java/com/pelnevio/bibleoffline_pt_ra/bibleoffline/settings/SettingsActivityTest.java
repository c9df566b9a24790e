/*
 * Exercises the settings screen mostly through its preference objects rather than screen taps.
 * general() opens the general page directly and keeps the activity, so a test can read the intents
 * it starts. The local tap helper reproduces a switch click, so each test can check the "Options"
 * keys written by the change listeners. One test instead walks from the profile tab, through the
 * settings list, to the home-layout chooser with the User helpers.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: each switch is mirrored into "Options" where the app reads it; old push flags carry over to the switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    /**
     * Set by general(). The night-mode test reads the started intent from it, so general() must
     * run first.
     */
    private SettingsActivity activity;

    /**
     * The two extras open GeneralPreferenceFragment straight away with no header list. Idling the
     * main looper lets the fragment attach before getFragments() is read.
     */
    private PreferenceFragment general() {
        Intent intent = new Intent(context, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** The profile tab's settings row opens the settings, whose home-layout row opens the chooser
     *  of the home layout; choosing the drawer there stores it. */
    @Test
    public void theProfileOpensSettingsWhoseLayoutRowChangesTheHome() {
        Activity settings = PerfilFragmentTest.openProfileRow("Configurações");
        ListView list = ((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).getView()
                .findViewById(android.R.id.list);
        // The list holds items that are not Preference rows, so it is scanned for the row keyed
        // NEW_layout. That index then drives the scroll and the click.
        int position = 0;
        while (!(list.getItemAtPosition(position) instanceof Preference)
                || !"NEW_layout".equals(((Preference) list.getItemAtPosition(position)).getKey())) position++;
        // Scrolling the row into view gives it a child view. getChildAt counts from the first
        // visible row, hence the subtraction.
        list.setSelection(position);
        User.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("the layout row is shown", User.visible(row));
        assertTrue(User.shownText(row).contains("Tela inicial"));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        User.idle();
        Activity chooser = User.next(settings);
        assertEquals(EscolherVersaoActivity.class, chooser.getClass());
        User.tap(chooser, R.id.imageDrawerMenu);
        User.tap(chooser, R.id.buttonContinue);
        // Choosing the drawer stores escolheumenu 1, the value for which the splash test expects
        // the drawer home.
        assertEquals(1, options.getInt("escolheumenu", 0));
    }

    /** What a tap on a switch does: ask the change listener, then flip. */
    private static void tap(TwoStatePreference p) {
        // The switch flips only when the listener returns true, as a real click on a switch
        // preference does. A listener that rejects the change leaves it as it was.
        boolean next = !p.isChecked();
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, next)) p.setChecked(next);
    }

    @Test
    public void aSwitchIsMirroredIntoOptions() {
        TwoStatePreference sort = (TwoStatePreference) general().findPreference("NEW_sort");
        // The start value comes from stored preferences, so the checks work either way: on to off
        // writes 0, off to on writes 1.
        boolean wasOn = sort.isChecked();
        tap(sort);
        assertEquals(wasOn ? 0 : 1, options.getInt("sort", -1));
        tap(sort);
        assertEquals(wasOn ? 1 : 0, options.getInt("sort", -1));
    }

    @Test
    public void nightModeRestartsTheChosenHomeInIt() {
        options.edit().putInt("escolheumenu", 2).putInt("modo2", 3).commit();
        TwoStatePreference modo = (TwoStatePreference) general().findPreference("NEW_modo");
        // Set without the listener, so the first tap turns night on whatever was stored.
        modo.setChecked(false);
        tap(modo);
        assertEquals(1, options.getInt("modo", 0));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), home.getComponent().getClassName());
        // The home is started with its task cleared, so the screens open before it are dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        tap(modo);
        assertEquals(3, options.getInt("modo", 0)); // back to the day theme chosen before
    }

    @Test
    public void anOldPlanPushFlagTurnsItsSwitchOn() {
        // pushplanoF is the older flag in Options. The NEW_ switch is expected to start on from
        // it.
        options.edit().putInt("pushplanoF", 1).commit();
        assertTrue(((TwoStatePreference) general().findPreference("NEW_pushplanoF")).isChecked());
    }
}
