package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    @Before
    public void bindAudioServiceAsADeviceDoes() {
        Intent audio = new Intent(app, AudioPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(audio.getComponent(),
                Robolectric.buildService(AudioPlaybackService.class, audio).create().get().onBind(audio));
    }

    private YourAppMainActivity start(Intent intent) {
        YourAppMainActivity activity = Robolectric.buildActivity(YourAppMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void verseLinkStoresTheVerseAndBottomTabsSwitchDestinations() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/app/acf/04N/3/16"))
                .setClass(app, YourAppMainActivity.class);
        YourAppMainActivity activity = start(link);
        assertEquals("04N", prefs.getString("livro", ""));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
        assertTrue(prefs.getBoolean("App Links", false));

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(R.id.biblia_menu, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        nav.setSelectedItemId(R.id.perfil_menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.perfil_menu, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
    }

    @Test
    public void appSchemeLinkOpensTheChapterOfThatBook() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("bibliajfa://app/19O/23")).setClass(app, YourAppMainActivity.class));
        assertEquals("19O", prefs.getString("livro", ""));
        assertEquals(23, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));
    }
}
