package androidx.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaBrowserCompat.MediaItem;

import com.pelnevio.bibleoffline_pt_ra.android.resources.MusicBrowserService;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In androidx.media because MediaBrowserServiceCompat.Result can only be made and read from this package. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserServiceTest {
    private static List<MediaItem> children(MusicBrowserService service, String parent) {
        Object[] sent = new Object[1];
        service.onLoadChildren(parent, new MediaBrowserServiceCompat.Result<List<MediaItem>>(parent) {
            @Override void onResultSent(List<MediaItem> result) { sent[0] = result; }
        });
        @SuppressWarnings("unchecked") List<MediaItem> items = (List<MediaItem>) sent[0];
        return items;
    }

    @Test
    public void rootOffersTestamentsThenBooksThenPlayableChapterUrls() {
        MusicBrowserService service = Robolectric.buildService(MusicBrowserService.class).create().get();
        String root = service.onGetRoot("com.example.car", 1000, null).getRootId();

        List<MediaItem> testaments = children(service, root);
        assertEquals(2, testaments.size());
        assertTrue(testaments.get(0).isBrowsable());
        assertEquals(39, children(service, "ot").size());
        List<MediaItem> nt = children(service, "nt");
        assertEquals(27, nt.size());

        String john = nt.get(3).getMediaId();
        List<MediaItem> chapters = children(service, john);
        assertEquals(21, chapters.size());
        assertTrue(chapters.get(2).isPlayable());
        assertTrue(chapters.get(2).getMediaId(), chapters.get(2).getMediaId().endsWith("/16/" + john.substring(1) + "_3.mp3"));
    }
}
