/*
 * Robolectric tests of MusicBrowserService as a media client sees it. The first finds the service
 * through the browse intent filter and walks root, testaments, books and chapters, checking
 * titles, counts and a playable chapter's id. The second sends Play with nothing chosen and checks
 * that playback starts on the first chapter and moves to the next when it ends. The children
 * helper turns the onLoadChildren callback into a return value. source maps a chapter's media id
 * to the data source the shadow player is keyed by. Locale and base URL are changed per test and
 * put back afterwards.
 */
package androidx.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.session.MediaSessionCompat;

import app.bible.ui.AppUtils;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MusicBrowserService;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** As an outside media client (a car, a watch) browses the audio Bible. In androidx.media because
 *  MediaBrowserServiceCompat.Result can only be made and read from this package. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserServiceTest {
    /**
     * Captured when the test instance is made, before any test body changes the locale.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
        // Clearing the property and calling init again returns AppUtils to its default server for
        // the next test.
        System.clearProperty(AppUtils.BASE_URL_PROPERTY);
        AppUtils.init();
    }

    private static List<MediaItem> children(MusicBrowserService service, String parent) {
        Object[] sent = new Object[1];
        // The one-element array gives the anonymous class a slot it can write. Only a result sent
        // before onLoadChildren returns is seen; otherwise the helper returns null.
        service.onLoadChildren(parent, new MediaBrowserServiceCompat.Result<List<MediaItem>>(parent) {
            @Override void onResultSent(List<MediaItem> result) { sent[0] = result; }
        });
        @SuppressWarnings("unchecked") List<MediaItem> items = (List<MediaItem>) sent[0];
        return items;
    }

    @Test
    public void clientsFindTheTestamentsThenBooksThenChaptersOnTheAppsServer() throws Exception {
        // The pt-BR locale and the local server address are set before init and before the service
        // is built.
        Locale.setDefault(new Locale("pt", "BR"));
        System.setProperty(AppUtils.BASE_URL_PROPERTY, "http://127.0.0.1:8080");
        AppUtils.init();
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.media.browse.MediaBrowserService").setPackage(app.getPackageName()), 0);
        // Exactly one service in the app's own package must answer the media browse action, and
        // its class name is read from that manifest entry.
        assertEquals(1, found.size());
        Class<?> cls = Class.forName(found.get(0).serviceInfo.name);
        MusicBrowserService service = (MusicBrowserService) Robolectric.buildService(cls.asSubclass(MusicBrowserService.class)).create().get();
        String root = service.onGetRoot("com.example.car", 1000, null).getRootId();

        List<MediaItem> testaments = children(service, root);
        assertEquals(2, testaments.size());
        assertEquals("Antigo Testamento", testaments.get(0).getDescription().getTitle().toString());
        assertEquals("Novo Testamento", testaments.get(1).getDescription().getTitle().toString());
        assertTrue(testaments.get(0).isBrowsable());
        // Testament ids "ot" and "nt" list 39 and 27 books.
        assertEquals(39, children(service, "ot").size());
        List<MediaItem> nt = children(service, "nt");
        assertEquals(27, nt.size());

        // This is the fourth New Testament book. It has 21 chapters, and chapter 3 is item 2,
        // whose id is the server URL built from the book id without its first character.
        String john = nt.get(3).getMediaId();
        List<MediaItem> chapters = children(service, john);
        assertEquals(21, chapters.size());
        assertTrue(chapters.get(2).isPlayable());
        assertEquals("http://127.0.0.1:8080/audio/nvipt/16/" + john.substring(1) + "_3.mp3", chapters.get(2).getMediaId());
    }

    @Test
    public void playWithoutAChoiceGoesOnFromGenesisOneToGenesisTwo() {
        // This test sets no locale or base URL, so the service runs with the defaults that restore
        // puts back.
        MusicBrowserService service = Robolectric.buildService(MusicBrowserService.class).create().get();
        List<MediaItem> genesis = children(service, children(service, "ot").get(0).getMediaId());
        // The first two chapters are each registered with the shadow player as 2000 ms tracks with
        // no preparation delay, so both can be prepared and played.
        for (MediaItem chapter : genesis.subList(0, 2))
            ShadowMediaPlayer.addMediaInfo(source(chapter), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // the car presses Play before picking a chapter; the system hands it to the service's media session
        MediaSession session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(service, "mediaSession")).getMediaSession();
        // dispatchPlay is called by reflection with a remote client identity, the way the system
        // delivers the client's Play button to the session.
        ReflectionHelpers.callInstanceMethod(session, "dispatchPlay", ReflectionHelpers.ClassParameter.from(
                MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("com.example.car", 0, 1000)));
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        // The condition waited for is that the player is playing with the first chapter as its
        // data source.
        User.await("Genesis 1 plays", () -> player.isPlaying() && source(genesis.get(0)).equals(shadowOf(player).getDataSource()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));   // Genesis 1 plays to its end
        // Idling for the registered 2000 ms lets the shadow finish the track, so by now the
        // service's completion handling must have set the second chapter as the source.
        assertTrue("Genesis 1 ended but Genesis 2 is not what plays next", source(genesis.get(1)).equals(shadowOf(player).getDataSource()));
    }

    private static DataSource source(MediaItem chapter) {
        // The shadow player keys media info by DataSource, so the same conversion is used both
        // when registering chapters and when comparing sources.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(chapter.getMediaId()));
    }
}
