/*
 * Opens the podcast screen with an explicit intent, taps the Spotify row's card and inspects the
 * first activity the screen started. If no package "com.spotify.music" is installed, the result is
 * a chooser wrapping a web view intent. Once a bare PackageInfo with that name is installed
 * through the shadow package manager, the intent carries the app's own show URI instead.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.User;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Podcast links: Spotify opens in its app when installed, else on its web page. */
@RunWith(RobolectricTestRunner.class)
public class PodcastActivityTest {

    /**
     * Shared by both tests: it checks the four rows and their order, taps the first row's card and
     * returns the intent that the tap started.
     */
    private Intent tapSpotify() {
        // nothing in the app opens the podcast links: it starts at its own screen
        Activity activity = User.start(new Intent(RuntimeEnvironment.getApplication(), PodcastActivity.class));
        RecyclerView list = activity.findViewById(R.id.podcastList);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Spotify\nGoogle Podcasts\nAnchor\nDeezer\n", User.shownText(list));   // every row shows
        // Row 0 is laid out, so its holder exists. The tap goes to the noteCard view inside it.
        User.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.noteCard));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTheAppSpotifyOpensOnTheWeb() {
        Intent chooser = tapSpotify();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual view intent under EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM", view.getDataString());
    }

    @Test
    public void withTheAppSpotifyOpensInIt() {
        PackageInfo spotify = new PackageInfo();
        // Only the package name is filled in. That is all this test gives the package manager.
        spotify.packageName = "com.spotify.music";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(spotify);
        // The same show id appears here in the "spotify:" scheme form.
        assertEquals("spotify:show:1oPpsdhC8TKSyBH9VDD0uM", tapSpotify().getDataString());
    }
}
