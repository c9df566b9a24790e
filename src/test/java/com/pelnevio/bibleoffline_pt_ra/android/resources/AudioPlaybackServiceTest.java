/*
 * Drives the audio service through one playback run: a play command for a chapter file, two pause
 * broadcasts, a permanent focus loss and regain, and a stop broadcast. Robolectric's media player
 * shadow knows a file's length only once addMediaInfo registers it under the same data source. So
 * the test registers the chapter's path under the external files directory, and stores the book
 * and chapter in the Options preferences, before the service is created.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.pelnevio.bibleoffline_pt_mulher.User;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every command names the same file, 43N_3.mp3, at speed 1. The media info is registered for
     * that exact path, so renaming one without the other leaves the player shadow with no info for
     * its source.
     */
    private static Intent command(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), AudioPlaybackService.class)
                .setAction(action).putExtra("audio_url", "43N_3.mp3").putExtra("speed", 1f);
    }

    @Test
    public void startPlaysTheStoredChapterAndPauseStopBroadcastsControlIt() {
        app.getSharedPreferences("Options", 0).edit().putString("livro", "43N").putInt("cap", 3).commit();
        Uri file = Uri.fromFile(new File(app.getExternalFilesDir(null), "43N_3.mp3"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, file), new ShadowMediaPlayer.MediaInfo(60000, 0));

        ServiceController<AudioPlaybackService> controller =
                Robolectric.buildService(AudioPlaybackService.class, command("action_play")).create().startCommand(0, 1);
        AudioPlaybackService service = controller.get();
        // Lets work the service posted on the main looper run before the checks. The 60000 ms
        // duration read back is the one registered above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(app, file), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue("the chapter plays once prepared", service.isPlaying());
        assertEquals(60000, service.getDuration());

        // Each broadcast needs a looper idle before its check, because delivery to the service's
        // receiver is posted to the main thread.
        app.sendBroadcast(new Intent("pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        app.sendBroadcast(new Intent("pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("pause toggles back to playing", service.isPlaying());

        // another app takes the audio focus for good, then gives it back: the chapter plays on
        // (the player refuses a wrong call as a device's does)
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The focus callback is called directly, as the audio manager would call it. The player
        // must stop on a permanent loss.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A restart after regaining focus may come from posted work. So await polls with looper
        // idles, for up to 20 seconds, instead of checking once.
        User.await("the chapter plays again once the focus is back", service::isPlaying);

        app.sendBroadcast(new Intent("stop"));
        shadowOf(Looper.getMainLooper()).idle();
        // isStoppedBySelf shows that the service itself called stopSelf on the stop broadcast, not
        // that the test stopped it.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(service.isPlaying());
    }
}
