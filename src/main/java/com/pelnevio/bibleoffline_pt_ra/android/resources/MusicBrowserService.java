/*
 * Serves Bible audio as a browsable, playable media library. onCreate builds one metadata item per
 * chapter of the 66 books, each identified by its MP3 URL, and registers a media session whose
 * callback drives a single MediaPlayer. Browsing goes from root to an Old or New Testament folder,
 * then to a book folder whose id, "@" plus the book code, matches the display-icon URI stored on
 * that book's chapters. Playback position is shared through currentItem, currentIndex and
 * playIndex. After item k starts, currentIndex is k-1 and playIndex is k+1, so skip and
 * auto-advance read a neighbour directly.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import app.bible.ui.AppUtils;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.List;

public class MusicBrowserService extends MediaBrowserServiceCompat {
    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    /**
     * Every chapter in book order, Old Testament first. List position is what currentIndex and
     * playIndex refer to.
     */
    private List<MediaMetadataCompat> mediaItems;
    private MediaMetadataCompat currentItem;
    /**
     * Index of the item before the one playing, or -1 at the first item. onSkipToPrevious plays
     * this item.
     */
    private int currentIndex;
    /**
     * Length in milliseconds of the prepared track. It is set in onPrepared and copied into the
     * session metadata.
     */
    private int duration;
    /**
     * Index of the item after the one playing. onSkipToNext and onCompletion play this item.
     */
    private int playIndex;
    private SharedPreferences preferences;
    /**
     * version is the selected Bible version key. audioHost is the URL prefix for the MP3 files.
     */
    String version, audioHost;
    /**
     * Display names indexed by book position 0 to 65. They are used as the chapter artist and as
     * the book folder titles.
     */
    String[] bookNames;

    @Override
    public void onCreate() {
        super.onCreate();
        // Backup Instance
        new BackupManager(this);
        // Default audio host. It is replaced below when remote config supplies a non-empty
        // "hostaudio".
        audioHost = AppUtils.getBaseUrl() + "/audio/";

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Version stored under "versaob", falling back to the resource default when nothing is
        // stored.
        version = preferences.getString("versaob", getString(R.string.versaob));
        String bvar;
        bookNames = AppUtils.getBookNames(version, this);
        int i,j;
        i = 0;
        j = 1;
        android.content.res.Resources res = getResources();
        String [] abvn = {};

        // An exact match on one of the listed names, or a name containing one of the listed
        // substrings, selects the Portuguese abbreviation array. Anything else gets the English
        // one.
        if (version.contentEquals("ara") ||
                version.contentEquals("naa") ||
                version.contentEquals("rc69") ||
                version.contentEquals("acf") ||
                version.contentEquals("portuguese") ||
                version.contentEquals("nvipt") ||
                version.contentEquals("kja") ||
                version.contentEquals("ptrecebida") ||
                version.contentEquals("ptantiga") ||
                version.contains("sqlite") ||
                version.contains("apostolica") ||
                version.contains("arc") ||
                version.contains("ntlh") ||
                version.contains("nvt")) {
            // Portuguese book abbreviations
            abvn = res.getStringArray(R.array.ablivros_pt);
        } else {
            // English book abbreviations
            abvn = res.getStringArray(R.array.ablivros_en);
        }

        com.google.firebase.remoteconfig.FirebaseRemoteConfig mFirebaseRemoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // An empty remote value keeps the default host.
        if (!mFirebaseRemoteConfig.getString("hostaudio").isEmpty()){
            audioHost = mFirebaseRemoteConfig.getString("hostaudio");
        }
        // Audio folder is the Portuguese one unless the version is one of the four Spanish
        // versions listed below.
        String selectedverse = "nvipt";

        if (this.version.contentEquals("spanish_reina_valera_1909") ||
                this.version.contentEquals("spanish_reina_valera_nt_1858") ||
                this.version.contentEquals("spanish_sagradas_escrituras_1569") ||
                this.version.contentEquals("nvies")) {
            selectedverse = "nvies";
        }

        // Chapter URLs take the form audioHost + folder + "/16/" + code + "_" + chapter + ".mp3".
        // For example, chapter 3 of a book with code c becomes .../nvipt/16/c_3.mp3 for a
        // non-Spanish version.
        String audioUrl = audioHost + selectedverse + "/16/";

        // one playable item per chapter of every book
        mediaItems = new ArrayList<>();
        // Items are appended book by book and then chapter by chapter. Neighbouring indices are
        // therefore neighbouring chapters, including across book boundaries.
        for( i = 0; i < 66; i++)
        {
            bvar = AppUtils.getBookCode(i);
            String bvn = bookNames[i];
            int maxNoCapitulo = AppUtils.getChapterCount(bvar);

            for(j = 1; j <= maxNoCapitulo; j++)
            {
                String s = audioUrl + bvar + "_" + j + ".mp3";

                // The media id is the URL itself, which preparePlayer hands to the player. The
                // display-icon URI holds "@" plus the book code rather than an image, and
                // onLoadChildren matches book folders against it.
                MediaMetadataCompat item = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, s)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.capitulo) + " " + j)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, bvn)
                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, bvn)
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, "@" + bvar)
                        .build();

                mediaItems.add(item);


            }
        }

        mediaPlayer = new MediaPlayer();
        mediaSession = new MediaSessionCompat(this, "MyMusicService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {


            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                int index = 0;
                //get the item with the matching media id
                for (MediaMetadataCompat item : mediaItems) {
                    // Linear search by URL. A match at index k sets the neighbour indices to k-1
                    // and k+1; for example, k=10 gives currentIndex 9 and playIndex 11. With no
                    // match, the indices and currentItem keep their earlier values.
                    if (item.getDescription().getMediaId().equals(mediaId)) {
                        currentIndex = index - 1;
                        playIndex = index + 1;
                        currentItem = item;
                        break;
                    }
                    index++;
                }

                //start playing the item
                preparePlayer();
            }

            @Override
            public void onPause() {
                // Pauses in place. onPlay resumes from this position with start() rather than
                // reloading the track.
                mediaPlayer.pause();
                mediaSession.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_PAUSED));
            }

            @Override
            public void onPlay() {
                // resume play
                if (currentItem == null) {
                    // With nothing loaded yet, play starts at the first chapter, with the indices
                    // set as for k=0.
                    currentItem = mediaItems.get(0);
                    currentIndex = -1;
                    playIndex = 1;
                    preparePlayer();
                } else {
                    // Resumes the track that is already prepared.
                    mediaPlayer.start();
                    mediaSession.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_PLAYING));
                }
            }

            @Override
            public void onSkipToNext() {
            	String teste = "Entrei Skip: " + playIndex;

				// After the last item (index 1188), playIndex is 1189. Clamping to 1186 and 1188
				// replays item 1188 and leaves the indices as they were.
				if (playIndex > 1188) {
					currentIndex = 1186;
					playIndex = 1188;
				}
                // preparePlayer only starts asynchronous preparation, so the indices below advance
                // before the track begins. From 9 and 11, this plays item 11 and leaves 10 and 12.
                currentItem = mediaItems.get(playIndex);
                preparePlayer();

                currentIndex = currentIndex + 1;
                playIndex = playIndex + 1;
            }

            @Override
            public void onSkipToPrevious() {
            	String teste = "Entrei Previous: " + currentIndex;

				// At the first item, currentIndex is -1. Resetting to 0 and 2 replays item 0 and
				// restores -1 and 1 after the decrement below.
				if (currentIndex < 0) {
					currentIndex = 0;
					playIndex = 2;
				}
                // Plays the previous item, then shifts both indices down by one. For example, 9
                // and 11 play item 9 and leave 8 and 10.
                currentItem = mediaItems.get(currentIndex);
                preparePlayer();

                currentIndex = currentIndex - 1;
                playIndex = playIndex - 1;
            }
        });
        // Lets the session receive media button and transport control events, which are routed to
        // the callback above.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
        // Publishes the session token so connected browsers and controllers can reach the session.
        setSessionToken(mediaSession.getSessionToken());
    }

    /**
     * Builds a state snapshot with the player's position in milliseconds, speed 1 and the current
     * elapsed-realtime stamp. It advertises play, play/pause, skip in both directions and
     * play-by-id.
     */
    private PlaybackStateCompat buildPlaybackState(int state) {
        PlaybackStateCompat.Builder builder =
                new PlaybackStateCompat.Builder();

        builder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);

        builder.setState(state, mediaPlayer.getCurrentPosition(), 1, SystemClock.elapsedRealtime());

        return builder.build();
    }

    private void preparePlayer() {

		// Reports playing and the new item at once, before the track has loaded. onPrepared later
		// replaces the metadata with a version that includes the duration.
		mediaSession.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_PLAYING));
		mediaSession.setMetadata(currentItem);
		try {
			// reset returns the player to its idle state so a new data source can be set, whether
			// or not a track was loaded before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, Uri.parse(currentItem.getDescription().getMediaId()));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			e.printStackTrace();
			mediaSession.setPlaybackState(buildPlaybackState(PlaybackStateCompat.STATE_ERROR));
			return;
		}
		// The listeners are set again on every call. Each one reads the shared fields when it
		// fires, not when it was registered.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				duration = mediaPlayer.getDuration();

				// Title and subtitle come from the item description, which the library fills from
				// the title and artist keys, that is, the chapter label and the book name.
				MediaMetadataCompat item = new MediaMetadataCompat.Builder()
						.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, currentItem.getDescription().getMediaId())
						.putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentItem.getDescription().getTitle().toString())
						.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentItem.getDescription().getSubtitle().toString())
						.putString(MediaMetadataCompat.METADATA_KEY_GENRE, currentItem.getDescription().getSubtitle().toString())
						.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentItem.getDescription().getIconUri().toString())
						.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_note_black_24dp))
						.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
						.build();
				mediaSession.setMetadata(item);
				// Playback begins only here, once asynchronous preparation has finished.
				mp.start();
			}
		});

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Advances to the next chapter with the same index shift as onSkipToNext. After
				// the last item, playback simply stops.
				if (playIndex <= 1188) {
					currentItem = mediaItems.get(playIndex);
					preparePlayer();

					currentIndex = currentIndex + 1;
					playIndex = playIndex + 1;
				}
			}
        });

        // Preparation runs asynchronously, and onPrepared fires when the stream is ready.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onDestroy() {
        // Frees the session and the player. Neither can be used after this.
        mediaSession.setActive(false);
        mediaSession.release();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every caller gets the same root, with no per-client filtering. Its id "root" is what
        // onLoadChildren expands first.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> childMediaItems = new ArrayList<>();

        // Parent ids form three levels. "root" gives the two testament folders, "ot" or "nt" gives
        // book folders, and "@" plus a code gives that book's chapters. Matching on the fixed ids
        // ignores case.
        if ("root".equalsIgnoreCase(parentId)) {
            // build the top-level folders
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();

            //create the Old Testament folder
            builder.setMediaId("ot");
            builder.setTitle(getString(R.string.option2));
            builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp));
            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            childMediaItems.add(item);

            //create New Testament folder
            builder = new MediaDescriptionCompat.Builder();
            builder.setMediaId("nt");
            builder.setTitle(getString(R.string.option3));
            builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp));
            item = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            childMediaItems.add(item);

        } else {
            //build the Old Testament items
            if ("ot".equalsIgnoreCase(parentId)) {
                int i;
                i = 0;
                // Books 0 to 38 form the Old Testament folder and 39 to 65 the New Testament
                // folder, using the same positions as bookNames and the book codes.
                for (i = 0; i < 39; i++) {
                    String nbv = AppUtils.getBookCode(i);

                    // one folder per book
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                    // The folder id, "@" plus the code, equals the display-icon URI set on that
                    // book's chapter items, which the "@" branch below matches.
                    builder.setMediaId("@" + nbv);
                    builder.setTitle(bookNames[i]);
                    builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp));
                    MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                    childMediaItems.add(item);
                }
            }
            //build the New Testament items
            else if ("nt".equalsIgnoreCase(parentId)) {
                int i;
                i = 0;
                // The New Testament covers positions 39 to 65, the 27 books after the Old
                // Testament range.
                for (i = 39; i < 66; i++) {
                    String nbv = AppUtils.getBookCode(i);

                    // one folder per book
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                    builder.setMediaId( "@" + nbv);
                    builder.setTitle(bookNames[i]);
                    builder.setIconBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_library_music_black_24dp));
                    MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                    childMediaItems.add(item);
                }
            }
            // return the chapters of the selected book
            else if (parentId.contains("@")) {
                for (MediaMetadataCompat item : mediaItems) {
                    // based on the parent Id return the chapters in a folder
                    // when user selects a folder,the parentId is sent here
                    if (item.getDescription().getIconUri().toString().equalsIgnoreCase(parentId)) {
                        childMediaItems.add(new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                    }
                }
            } else {
                // Any other parent id returns every chapter as playable.
                for (MediaMetadataCompat item : mediaItems) {
                    childMediaItems.add(new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
            }
        }

        // Results are sent synchronously, before the method returns.
        result.sendResult(childMediaItems);
    }

}
