/*
 * Plays one chapter's audio, either from a URL or from a file under the app's external files
 * directory, and exposes it through a media session, a notification and a local binder. Each
 * onStartCommand reads the version, book and chapter from the "Options" preferences to title the
 * notification, resets the MediaPlayer, replaces the media session and controller, and prepares
 * the source asynchronously; onPrepared then starts playback. After that setup,
 * dispatchMediaAction routes the intent's action to the controller's transport controls, whose
 * session callbacks update the player and the notification. Notification buttons send start
 * intents carrying those action strings back to this service, so each tap runs onStartCommand,
 * setup included, before the action is handled. Bound activities call the public playback methods
 * through LocalBinder, and a receiver registered in onCreate handles "stop" and "pause"
 * broadcasts.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.bible.ui.AppUtils;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Book names for the current version, indexed by AppUtils.getBookIndex of the stored book code
     * to build the notification title.
     */
    String[] bookNames;
    String audioUrl, currentBook, extraBook, versionCode, notificationTitle, chapterText;
    float playbackSpeed;
    /**
     * Created once in onCreate; later start commands only reset it, never replace it, and
     * onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    MediaSessionCompat mediaSession;
    /*
     * Bind variables
     */
    final int notificationId = 1;
    private final IBinder binder = new LocalBinder();
    private final Random random = new Random();
    private MediaControllerCompat mediaController;
    private BackupManager backupManager;
    private SharedPreferences preferences;

    /**
     * Returned from onBind, so a bound client in the same process can reach this instance and call
     * its playback methods.
     */
    public class LocalBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    /**
     * Posts notification 1 with the given play or pause action first and a stop action second.
     * Swiping the notification away sends action_stop to this service, which the media session
     * turns into a full stop. Any failure just leaves the notification unposted.
     */
    private void showPlaybackNotification(NotificationCompat.Action action) {

        try {
            Intent indexIntent = new Intent(getApplicationContext(),
                    AudioPlaybackService.class);
            indexIntent.setAction("action_stop");
            // Request code 1 is shared with buildAction, but pending intents whose intents differ
            // in action stay distinct, so this one and each button keep their own action string.
            PendingIntent indexPendingIntent = PendingIntent.getService(getApplicationContext(), 1, indexIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "audio")
                    .setSmallIcon(R.drawable.ic_headset_notification)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentText(getString(R.string.app_name) + " - " + getString(R.string.titleaudio))
                    .setContentTitle(notificationTitle)
                    .setDeleteIntent(indexPendingIntent);

            builder.addAction(action);
            builder.addAction(buildAction(R.drawable.ic_stop_notification, getString(R.string.audio_stop), "action_stop"));

            NotificationManagerCompat.from(getApplicationContext()).notify(1, builder.build());
        } catch (Exception e) {
        }

    }

    public static void cancelNotification(Context ctx, int notifyId) {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
            nMgr.cancel(notifyId);
        } catch (Exception e) {

        }

    }

    Context receiverContext;

    /**
     * Handles plain "stop" and "pause" broadcasts: stop ends playback and the service, while pause
     * toggles between paused and playing.
     */
    final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            receiverContext = context;

            if (action.equals("stop")) {

                mediaPlayer.stop();
                stopForeground(true);
                stopSelf();

            } else if (action.equals("pause")) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        }
    };

    /**
     * Maps each action_* string, ignoring case, to the matching transport control; the session
     * callback set up in onStartCommand then does the work. An intent without an action is left
     * alone.
     */
    private void dispatchMediaAction(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        final String intentAction = intent.getAction();
        if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_PLAY)) {
            try {
                mediaController.getTransportControls().play();
            } catch (Exception e) {
            }

        } else if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_PAUSE)) {
            try {
                mediaController.getTransportControls().pause();
            } catch (Exception e) {
            }

        } else if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_FAST_FORWARD)) {
            // Fast-forward, rewind, previous and next reach session callbacks that only log, so
            // these actions leave playback unchanged.
            mediaController.getTransportControls().fastForward();
        } else if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_REWIND)) {
            mediaController.getTransportControls().rewind();
        } else if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_PREVIOUS)) {
            mediaController.getTransportControls().skipToPrevious();
        } else if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_NEXT)) {
            mediaController.getTransportControls().skipToNext();
        } else if (intentAction.equalsIgnoreCase(AudioPlaybackService.ACTION_STOP)) {
            try {
                mediaController.getTransportControls().stop();
            } catch (Exception e) {
            }

        }
    }

    private boolean requestAudioFocus() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Treated as granted if the request itself fails
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        try {
            result = am.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception ignore) {
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void pausePlayback() {
        mediaPlayer.pause();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public void startPlayback() {
        mediaPlayer.start();
    }

    /**
     * Stops the player and clears the notification but keeps the service alive, unlike stop(). A
     * stopped MediaPlayer must be prepared again before it can restart.
     */
    public void stopPlayback() {
        mediaPlayer.stop();
        stopForeground(true);
        AudioPlaybackService.cancelNotification(getApplicationContext(), 1);
    }

    /**
     * Stops playback and the service, as the "stop" broadcast does; the service ends once no
     * client is bound any more.
     */
    public void stop() {
        mediaPlayer.stop();
        stopForeground(true);
        stopSelf();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Splits the duration into minutes and leftover seconds. For example, 125,000 ms gives 2
     * minutes and 125 − 120 = 5 seconds, shown as "02:05". Minutes are not capped, so 75 minutes
     * shows as "75:00".
     */
    public String formatDuration() {
        int totalTime = mediaPlayer.getDuration();
        return String.format(
                Locale.ENGLISH,
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(totalTime),
                TimeUnit.MILLISECONDS.toSeconds(totalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTime))
        );
    }

    /**
     * Speed control needs API 23 (M) or later; on older devices, or when the player rejects the
     * speed, the call changes nothing.
     */
    public void setPlaybackSpeed(float speed) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Wraps a start intent for this service carrying the given action, so tapping the button lands
     * in onStartCommand and then in dispatchMediaAction.
     */
    public NotificationCompat.Action buildAction(int icon, String title, String action) {
        Intent intent = new Intent(getApplicationContext(), AudioPlaybackService.class);
        intent.setAction(action);

        PendingIntent prevPendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

        return new NotificationCompat.Action.Builder(icon, title, prevPendingIntent).build();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Resumes, pauses, stops or ducks playback as the audio focus changes.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Also restores full volume after an earlier duck to 0.3.
            case AudioManager.AUDIOFOCUS_GAIN:
                // Play or resume playback
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (mediaPlayer.isPlaying()) mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                mediaPlayer.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null) mediaPlayer.setVolume(0.3f, 0.3f);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Reaching the end of the audio calls stopSelf, so onDestroy releases the player unless a
     * client is still bound.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create a new MediaPlayer and setup its listeners
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        final IntentFilter lf = new IntentFilter();
        lf.addAction("stop");
        lf.addAction("pause");
        registerReceiver(controlReceiver, lf);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here, so no playback method may be called once the service is
        // destroyed.
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.release();
        if (mediaSession != null) mediaSession.release();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            am.abandonAudioFocus(this);
        } catch (Exception e) {

        }

        stopForeground(true);
        unregisterReceiver(controlReceiver);
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called when the prepareAsync in onStartCommand finishes. It starts playback without
		// requesting audio focus; only the session's onPlay requests focus.
		Log.d(AudioPlaybackService.class.getSimpleName(), "MediaPlayer prepared. Music will play now.");
		mediaPlayer.start();

	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The whole setup sits in one try, so a failure anywhere, such as a missing book name or a
        // bad source, skips the rest of it but still lets dispatchMediaAction run below.
        try {

            backupManager = new BackupManager(getApplicationContext());
            preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
            versionCode = preferences.getString("versaob",
                    getString(R.string.versaob));

            currentBook = preferences.getString("livro", "01O");
            bookNames = AppUtils.getBookNames(versionCode, getApplicationContext());

            audioUrl = intent.getStringExtra("audio_url");
            chapterText = String.valueOf(preferences.getInt("cap", 1));
            // The title pairs the name at the book's index with the stored chapter; for example,
            // chapter 3 gives "<name> - 3".
            notificationTitle = bookNames[AppUtils.getBookIndex(currentBook)] + " - " + chapterText;
            extraBook = intent.getStringExtra("01O");
            playbackSpeed = intent.getFloatExtra("speed", 1);

            // urlhttp selects the source: true streams audio_url as given, while false treats it
            // as a path relative to the app's external files directory.
            Boolean online = intent.getBooleanExtra("urlhttp", false);

            Log.d(AudioPlaybackService.class.getSimpleName(), audioUrl);
            Uri uri;
            if (online) {
                uri = Uri.parse(audioUrl);

            } else {
                File path = getApplicationContext().getExternalFilesDir(null);

                path = new File(path, audioUrl);
                uri = Uri.fromFile(path);
            }

            // reset returns the player to its idle state, so a new data source can be set even if
            // it was playing or prepared before.
            mediaPlayer.reset();

            ComponentName keyReceiver = new ComponentName(getApplicationContext(), RemoteControlReceiver.class);

            // Only one session exists at a time: the previous one is released before a new one
            // takes its place.
            if (mediaSession != null) mediaSession.release();

            mediaSession = new MediaSessionCompat(getApplicationContext(), "example player session",
                    keyReceiver, null);

            mediaSession.setCallback(new MediaSessionCompat.Callback() {

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToNext();
                    Log.v(AudioPlaybackService.class.getSimpleName(), "voltar");
                }

                @Override
                public void onStop() {
                    super.onStop();
                    Log.v(AudioPlaybackService.class.getSimpleName(), "stop");

                    String ns = Context.NOTIFICATION_SERVICE;
                    NotificationManager nMgr = (NotificationManager) getApplicationContext()
                            .getSystemService(ns);
                    try {
                        nMgr.cancel(1);
                    } catch (Exception ignore) {
                    }

                    Intent startIntent = new Intent(getApplicationContext(),
                            AudioPlaybackService.class);
                    stopService(startIntent);

                    mediaPlayer.stop();

                    stopForeground(true);
                    stopSelf();
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    // Playback and the notification's pause button start only when audio focus is
                    // granted; a refused request leaves everything as it was.
                    boolean success = requestAudioFocus();

                    if (success) {

                        Log.v(AudioPlaybackService.class.getSimpleName(), "play");
                        showPlaybackNotification(
                                buildAction(R.drawable.ic_pause_notification, getString(R.string.audio_pause), AudioPlaybackService.ACTION_PAUSE)
                        );
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                }

                @Override
                public void onPause() {
                    super.onPause();
                    Log.v(AudioPlaybackService.class.getSimpleName(), "pause");

                    // The notification's first button switches to play, so that slot toggles
                    // between pause and play.
                    showPlaybackNotification(
                            buildAction(R.drawable.ic_play_notification, getString(R.string.audio_play), AudioPlaybackService.ACTION_PLAY)
                    );
                    if (mediaPlayer.isPlaying()) mediaPlayer.pause();


                }

                @Override
                public void onFastForward() {
                    super.onFastForward();
                    Log.v(AudioPlaybackService.class.getSimpleName(), "fastforward");
                }

                @Override
                public void onRewind() {
                    super.onRewind();
                    Log.v(AudioPlaybackService.class.getSimpleName(), "rewind");
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    Log.v(AudioPlaybackService.class.getSimpleName(), "avancar");
                }
            });

            // dispatchMediaAction drives the controller bound to the new session's token.
            mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());

            // A streamed source uses the URL string directly; a local one uses the file Uri built
            // above.
            if (online)
                mediaPlayer.setDataSource(audioUrl);
            else
                mediaPlayer.setDataSource(getApplicationContext(), uri);

            mediaPlayer.prepareAsync(); // prepare async to not block main thread

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playbackSpeed));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the setup whether or not it succeeded, so the intent's action is handled with
        // whatever controller exists at that moment.
        dispatchMediaAction(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Action strings shared by the notification buttons and dispatchMediaAction; action_stop is
     * also the notification's delete intent.
     */
    static final String ACTION_PLAY = "action_play";
    static final String ACTION_PAUSE = "action_pause";
    static final String ACTION_STOP = "action_stop";
    static final String ACTION_FAST_FORWARD = "action_fast_forward";
    static final String ACTION_REWIND = "action_rewind";
    static final String ACTION_PREVIOUS = "action_previous";
    static final String ACTION_NEXT = "action_next";

}
