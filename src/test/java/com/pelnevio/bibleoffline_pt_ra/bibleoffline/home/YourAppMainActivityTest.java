/*
 * Robolectric tests that open verse links as a returning user on a Portuguese device. Each link
 * goes through Links.tap, and the test then checks four things: which home activity opened, the
 * book, chapter and verse stored in the "Options" preferences, the verse text in the reader list,
 * and that the bottom tabs still navigate. Setup sets the pt-BR locale and stores "menufirst" and
 * "escolheumenu". The value 2 gives YourAppMainActivity, and the third test switches it to 1,
 * which gives YourAppMainActivityDrawer. The previous locale is put back after each test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A verse link tapped outside the app (https share link or bibliajfa://) resolves to the app and opens that chapter;
 *  the drawer twin of the home has the no-action-bar theme its toolbar needs. */
@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityTest {
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    @Before
    public void returningUserOnAPortugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        // commit writes synchronously, so the values are in place before any activity launched by
        // the test reads them.
        prefs.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Hands User.await a label and a condition. The condition holds only once the verseList
     * RecyclerView exists and its shown text contains the verse.
     */
    private static void awaitVerse(Activity home, String verse) {
        User.await("the reader shows \"" + verse + "\"", () -> {
            RecyclerView list = home.findViewById(R.id.verseList);
            return list != null && User.shownText(list).contains(verse);
        });
    }

    @Test
    public void aSharedVerseLinkOpensItsChapterAndTheTabsStillSwitch() {
        Activity home = Links.tap("https://bible-app.example/app/acf/19O/23/2");
        assertEquals(YourAppMainActivity.class, home.getClass());
        // The link's path segments show up as the stored place: book 19O, chapter 23, verse 2.
        assertEquals("19O", prefs.getString("livro", ""));
        assertEquals(23, prefs.getInt("cap", 0));
        assertEquals(2, prefs.getInt("ver", 0));
        awaitVerse(home, "Deitar-me faz em verdes pastos");

        BottomNavigationView nav = home.findViewById(R.id.nav_view);
        User.tap(nav.findViewById(R.id.perfil_menu));
        // The bottom-nav item and the nav graph destination share the id perfil_menu, so the
        // current destination shows that the tap really navigated.
        assertEquals(R.id.perfil_menu, Navigation.findNavController(home, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }

    @Test
    public void anAppSchemeLinkOpensTheChapterOfThatBook() {
        Activity home = Links.tap("bibliajfa://app/43N/3");
        assertEquals("43N", prefs.getString("livro", ""));
        assertEquals(3, prefs.getInt("cap", 0));
        // This link has no verse segment, so the stored verse comes out as 1 rather than the 0
        // default of the read.
        assertEquals(1, prefs.getInt("ver", 0));
        awaitVerse(home, "Porque Deus amou o mundo");
    }

    @Test
    public void theDrawerHomeShowsOnlyItsOwnToolbarAsTheBar() {
        // Replaces the 2 written in setup, so this launch picks the drawer home instead.
        prefs.edit().putInt("escolheumenu", 1).commit();
        Activity home = User.launch();
        assertEquals(YourAppMainActivityDrawer.class, home.getClass());
        ActionBar bar = ((AppCompatActivity) home).getSupportActionBar();
        assertEquals("ToolbarActionBar", bar.getClass().getSimpleName());   // the layout's toolbar, no window bar above it
    }
}
