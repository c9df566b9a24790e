/*
 * Checks an Apostolica plan opened from the home's plans tab through the PlansTab helper, with no
 * purchase or pack involved. Opening the plan fills its header, adds one tab per day and stores a
 * date key. Ticking a chapter in the day on screen stores a flag in the same Options preferences.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlansTab;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An Apostolica plan of the plans tab opens with its own header and one tab per day; a ticked chapter is stored. */
@RunWith(RobolectricTestRunner.class)
public class PlanosApoActivityAnimationTest {
    /**
     * The default locale is captured when each test instance is created and put back after the
     * test.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void apostolicaPlanShowsItsHeaderDaysAndStoresATick() {
        Activity home = PlansTab.open();
        User.tap(PlansTab.planCard(home, "Vida de oração"));
        Activity plan = User.next(home);
        // The plan card must open this class in particular, not some other plan screen.
        assertTrue(plan instanceof PlanosApoActivityAnimation);

        assertEquals("Três dias de leitura sobre a oração.",
                ((TextView) plan.findViewById(R.id.string_descricao)).getText().toString());
        // The text is checked above, and here the test also checks that it is visible.
        assertTrue(User.visible(plan.findViewById(R.id.string_descricao)));
        // Three tabs match the three days the description names.
        assertEquals(3, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getTabCount());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        // Only the key's presence is checked, not its value.
        assertTrue(prefs.contains("apo_oracao_date"));

        // The day list that is on screen is the one searched for the row.
        RecyclerView today = PlansTab.shownDay(plan);
        CheckBox psalm = PlansTab.row(today, "Salmos 23").findViewById(R.id.checkBox);
        User.tap(psalm);
        // A tick on that row must store true under this key. The false default makes a missing key
        // fail.
        assertTrue(prefs.getBoolean("apo_oracao_0_0", false));
    }
}
