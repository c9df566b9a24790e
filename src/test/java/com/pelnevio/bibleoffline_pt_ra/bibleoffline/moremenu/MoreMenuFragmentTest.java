/*
 * Tests the "Mais" tab of the home screen, reached through PerfilFragmentTest.homeTab, by tapping
 * rows of moreMenuList with PerfilFragmentTest.tapRow. It then reads either the intent Robolectric
 * recorded or what the next activity shows. One test walks a table of position, title and expected
 * activity. Others check three things: rows that scroll in after a heading tap are not styled as
 * headings, Talmidim shows its day tabs, and the map's spinner stores the chosen journey and
 * starts the map again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Mais" tab of the bottom-nav home: its rows show and open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuFragmentTest {

    /**
     * Returns the same home activity, so a call can feed User.next directly. The title string lets
     * tapRow match the row by its text as well as by its position.
     */
    private static Activity tapMoreRow(Activity home, int position, int title) {
        PerfilFragmentTest.tapRow(home, R.id.moreMenuList, position, R.id.main, home.getString(title));
        return home;
    }

    @Test
    public void eachRowOpensItsScreen() {
        Activity home = PerfilFragmentTest.homeTab(R.id.more_menu);
        // Each entry is a position, a title resource and the activity class expected to open.
        // Positions missing from the table, such as the heading at 5, are not checked by this
        // test.
        Object[][] rows = {
                {1, R.string.more_devocionais, DevocionaisActivity.class},
                {2, R.string.dicionario, DicionarioActivity.class},
                {3, R.string.more_mapas, MapaActivity.class},
                {7, R.string.game_menu, GameMainActivity.class},
                {9, R.string.more_profetizando, ProfetizandoMainActivity.class},
                {10, R.string.more_talmidim, TalmidimActivityAnimation.class},
        };
        for (Object[] row : rows) {
            tapMoreRow(home, (Integer) row[0], (Integer) row[1]);
            // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each
            // pass of the loop reads only the intent its own tap started.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) row[2]).getName(), opened.getComponent().getClassName());
        }
    }

    /** A tapped heading scrolls its section up; the rows that scroll in are plain, not bold or padded like headings. */
    @Test
    public void rowsScrolledInAfterAHeadingTapAreNotShownAsHeadings() {
        Activity home = PerfilFragmentTest.homeTab(R.id.more_menu);
        // Position 5 is the courses heading. Tapping it starts the scroll that brings new rows
        // into view.
        tapMoreRow(home, 5, R.string.more_cursos);
        // Repeated idling gives the scroll and any animation time to settle before rows are read;
        // a single idle could leave rows mid-layout.
        for (int i = 0; i < 20; i++) User.idle();
        RecyclerView list = home.findViewById(R.id.moreMenuList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Only rows with a visible button count as plain entries. Heading rows are skipped, so
            // their bold type and top padding are still allowed.
            if (User.visible(list.getChildAt(i).findViewById(R.id.button))) {
                assertFalse(title.getText() + " is bold", title.getTypeface() != null && title.getTypeface().isBold());
                assertEquals(title.getText() + " is padded", 0, title.getPaddingTop());
            }
        }
    }

    /** The Talmidim row opens its screen, whose pages show. */
    @Test
    public void talmidimShowsItsPages() {
        Activity talmidim = User.next(tapMoreRow(PerfilFragmentTest.homeTab(R.id.more_menu), 10, R.string.more_talmidim));
        assertTrue(User.visible(talmidim.findViewById(R.id.tabanim_viewpager)));
        TabLayout days = talmidim.findViewById(R.id.tabanim_tabs);
        String shown = User.shownText(days);   // the day tabs read, the chosen one among them
        // Appending the newline requires the selected tab's whole text to end a line of the shown
        // text, rather than merely occurring inside a longer tab label.
        assertTrue(shown, shown.contains(days.getTabAt(days.getSelectedTabPosition()).getText() + "\n"));
    }

    /** The map's journey spinner lists the journeys; picking one stores it and redraws the map with it. */
    @Test
    public void theMapSpinnerListsTheJourneysAndPicksOne() {
        Activity map = User.next(tapMoreRow(PerfilFragmentTest.homeTab(R.id.more_menu), 3, R.string.more_mapas));
        Spinner journeys = map.findViewById(R.id.mapa_mode_spinner);
        assertTrue(User.visible(journeys));
        // There are four journeys, so position 3, checked below, is the last one.
        assertEquals(4, journeys.getCount());
        assertTrue(User.shownText(journeys).contains("Primeira viagem missionária"));
        assertEquals("Viagem a Roma", journeys.getItemAtPosition(3));
        journeys.setSelection(1);
        User.idle();
        // Choosing position 1 must store the int 1 under "mapa" in the Options preferences. The
        // default of 0 makes the check fail if nothing was written.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("mapa", 0));
        // The redraw shows up as a new start of MapaActivity itself.
        assertEquals(MapaActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }
}
