package androidx.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.media.MediaBrowserCompat.MediaItem;

import app.bible.ui.AppUtils;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MusicBrowserService;

import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J09, as an outside media client (a car, a watch) browses the audio Bible. In androidx.media because
 *  MediaBrowserServiceCompat.Result can only be made and read from this package. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserServiceTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
        System.clearProperty(AppUtils.BASE_URL_PROPERTY);
        AppUtils.init();
    }

    private static List<MediaItem> children(MusicBrowserService service, String parent) {
        Object[] sent = new Object[1];
        service.onLoadChildren(parent, new MediaBrowserServiceCompat.Result<List<MediaItem>>(parent) {
            @Override void onResultSent(List<MediaItem> result) { sent[0] = result; }
        });
        @SuppressWarnings("unchecked") List<MediaItem> items = (List<MediaItem>) sent[0];
        return items;
    }

    @Test
    public void clientsFindTheTestamentsThenBooksThenChaptersOnTheAppsServer() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        System.setProperty(AppUtils.BASE_URL_PROPERTY, "http://127.0.0.1:8080");
        AppUtils.init();
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.media.browse.MediaBrowserService").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        Class<?> cls = Class.forName(found.get(0).serviceInfo.name);
        MusicBrowserService service = (MusicBrowserService) Robolectric.buildService(cls.asSubclass(MusicBrowserService.class)).create().get();
        String root = service.onGetRoot("com.example.car", 1000, null).getRootId();

        List<MediaItem> testaments = children(service, root);
        assertEquals(2, testaments.size());
        assertEquals("Antigo Testamento", testaments.get(0).getDescription().getTitle().toString());
        assertEquals("Novo Testamento", testaments.get(1).getDescription().getTitle().toString());
        assertTrue(testaments.get(0).isBrowsable());
        assertEquals(39, children(service, "ot").size());
        List<MediaItem> nt = children(service, "nt");
        assertEquals(27, nt.size());

        String john = nt.get(3).getMediaId();
        List<MediaItem> chapters = children(service, john);
        assertEquals(21, chapters.size());
        assertTrue(chapters.get(2).isPlayable());
        assertEquals("http://127.0.0.1:8080/audio/nvipt/16/" + john.substring(1) + "_3.mp3", chapters.get(2).getMediaId());
    }
}
