/*
 * Checks which screen the splash opens for the stored home-layout choice. route() seeds "Options"
 * and launches with a livrow extra. It then polls the shadow for the started intent, because the
 * choice is made off the main thread, and checks that livrow is passed on.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Starts Splash with the stored choices and returns the screen it opens (it routes on a worker thread). */
    private static Intent route(Boolean menuFirst, Integer menuChoice) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // With null, nothing is written, which is the first-run case.
        if (menuFirst != null) {
            app.getSharedPreferences("Options", 0).edit()
                    .putBoolean("menufirst", menuFirst).putInt("escolheumenu", menuChoice).commit();
        }
        Intent launch = new Intent(app, Splash.class).putExtra("livrow", "19O");
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        // 200 tries of 25 ms give the worker about five seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                assertEquals("19O", next.getStringExtra("livrow"));
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("Splash opened no screen");
    }

    @Test
    public void firstRunOpensTheLayoutChooser() throws Exception {
        assertEquals(EscolherVersaoActivity.class.getName(), route(null, null).getComponent().getClassName());
    }

    @Test
    public void drawerChoiceOpensTheDrawerHome() throws Exception {
        // menufirst true with escolheumenu 1 leads to the drawer home. With 2, below, it leads to
        // the bottom-navigation home.
        assertEquals(YourAppMainActivityDrawer.class.getName(), route(true, 1).getComponent().getClassName());
    }

    @Test
    public void otherChoiceOpensTheBottomNavigationHome() throws Exception {
        Intent next = route(true, 2);
        assertNotNull(next.getComponent());
        assertEquals(YourAppMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
