package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ids.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Podcast links: Spotify opens in its app when installed, else on its web page. */
@RunWith(RobolectricTestRunner.class)
public class PodcastActivityTest {

    private Intent tapSpotify() {
        PodcastActivity activity = Robolectric.buildActivity(PodcastActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(ViewIds.podcastList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        assertEquals(4, list.getChildCount());
        list.getChildAt(0).findViewById(ViewIds.noteCard).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutTheAppSpotifyOpensOnTheWeb() {
        Intent chooser = tapSpotify();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM", view.getDataString());
    }

    @Test
    public void withTheAppSpotifyOpensInIt() {
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(spotify);
        assertEquals("spotify:show:1oPpsdhC8TKSyBH9VDD0uM", tapSpotify().getDataString());
    }
}
