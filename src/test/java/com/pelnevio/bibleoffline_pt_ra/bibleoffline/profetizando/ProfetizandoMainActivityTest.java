/*
 * Serves a playlist JSON from a LocalServer at the path the series screen fetches, then opens the
 * /profetizando/ link and waits for the list adapter. The JSON has three items built by video().
 * The one titled "Private video" is expected to be dropped, leaving two rows with the third item
 * at position 1. Tapping that row must open the video screen with its id.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.LocalServer;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity;
import com.squareup.picasso.PicassoProvider;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the /profetizando/ link: the series' playlist from the server is listed (a private video left out), and a
 *  tap opens the video screen with that video's id. */
@RunWith(RobolectricTestRunner.class)
public class ProfetizandoMainActivityTest {

    private static String video(String id, String title) {
        // Builds one playlist item: title, description "Sobre " plus the title, a standard
        // thumbnail path and the video id under resourceId. For example, video("vid001", …) gives
        // the thumbnail "/img/vid001.jpg".
        return "{\"snippet\":{\"title\":\"" + title + "\",\"description\":\"Sobre " + title + "\","
                + "\"thumbnails\":{\"standard\":{\"url\":\"/img/" + id + ".jpg\"}},\"resourceId\":{\"videoId\":\"" + id + "\"}}}";
    }

    @Test
    public void listsTheSeriesAndATapOpensThatVideo() throws Exception {
        // Picasso's content provider is set up for the list's thumbnails.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Menu flags set as for a user who has already chosen a menu, before the link opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        String playlist = "{\"items\":[" + video("vid001", "A fé que vence") + "," + video("vid002", "Private video") + ","
                + video("vid003", "O fruto do Espírito") + "]}";
        try (LocalServer server = new LocalServer()) {
            // Encoded as UTF-8 because the titles hold accented letters.
            server.serve("/res/xml/profetizando.json", playlist.getBytes(StandardCharsets.UTF_8));
            Activity series = Links.dynamic("/profetizando/");
            assertTrue(series instanceof ProfetizandoMainActivity);
            RecyclerView list = series.findViewById(R.id.recyclerview_main_list);
            // Waits until an adapter is set. Rows are counted only after that and after a further
            // idle.
            User.await("the playlist", () -> list.getAdapter() != null);
            User.idle();
            assertEquals(2, list.getAdapter().getItemCount());
            // Position 1 has to be scrolled to and bound before its view holder can be looked up.
            list.scrollToPosition(1);
            User.idle();
            View second = list.findViewHolderForAdapterPosition(1).itemView;
            String shown = User.shownText(second);
            // The row shows the title with "Profetizando Vida" on the line after it.
            assertTrue(shown, shown.contains("O fruto do Espírito\nProfetizando Vida"));
            User.tap(second);
            Activity player = User.next(series);
            assertTrue(player instanceof FullscreenDemoActivity);
            // The video id reaches the player under the extra "EXTRALINK".
            assertEquals("vid003", player.getIntent().getStringExtra("EXTRALINK"));
        }
    }
}
