/*
 * Plays one YouTube video chosen by the launching intent inside a YouTubePlayerView, and opens the
 * video's short link instead when the player cannot start. onCreate inflates the layout and
 * initializes the view with this activity as listener. onInitializationSuccess then keeps the
 * player, registers the fullscreen and state listeners, titles the screen from the intent extras
 * and cues the requested video; the activity closes when playback ends. The isFullscreen field is
 * updated by the player's fullscreen callback and read by the click handler to toggle fullscreen,
 * while the checkbox handler changes the orientation and control flags on the same player.
 */
package com.pelnevio.bibleoffline_pt_ra.android.youtube;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import app.bible.ui.AppUtils;

import activity.YouTubeFailureRecoveryActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;

import java.util.Locale;

public class FullscreenDemoActivity extends YouTubeFailureRecoveryActivity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

  // Default video id, replaced by the link passed in the intent once the player is ready.
  String videoLink = "J7sgH1qfZVY";

  // Orientation requested while the fullscreen option is checked.
  private static final int fullscreenOrientation =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
          ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

  private LinearLayout layoutContainer;
  private YouTubePlayer youTubePlayer;
  private YouTubePlayerView playerView;
  /**
   * Mirrors the player's last reported fullscreen state, so onClick can request the opposite one.
   */
  private boolean isFullscreen;

  /**
   * Makes the player view fill its parent.
   */
  private void fitPlayerToScreen() {
    // Edits the player view's existing params in place, so the view must sit in a LinearLayout or
    // this cast fails.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)playerView.getLayoutParams();
    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
  }

  @Override
  public void onFullscreen(boolean fullscreened) {
    isFullscreen = fullscreened;
    // Refits the view after each fullscreen change reported by the player.
    fitPlayerToScreen();
  }

  @Override
  protected YouTubePlayer.Provider getYouTubePlayerProvider() {
    return playerView;
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    super.onInitializationFailure(provider, result);

    Log.v("Youtube","erro: 2 - " + result.toString());

    // Reads the same extras as the success path, so the fallback opens the video the caller asked
    // for.
    Intent in = getIntent();
    String id = in.getStringExtra("EXTRALINK");
    String title = in.getStringExtra("EXTRATITLE");

    String teste = "https://youtu.be/" + id;
    AppUtils.openLink(FullscreenDemoActivity.this, teste, title);

    // The screen closes because it has no working player to show.
    finish();

  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    youTubePlayer = player;

    Locale.getDefault().getLanguage();
    // Player control flags for this screen.
    youTubePlayer.addFullscreenControlFlag(8);

    youTubePlayer.setOnFullscreenListener(this);
    Intent in = getIntent();
    // The intent's link replaces the default id; getStringExtra returns null when EXTRALINK is
    // absent.
    videoLink = in.getStringExtra("EXTRALINK");
    String title = in.getStringExtra("EXTRATITLE");
    this.setTitle(title);
    // After a restore the player keeps its own video and position, so cueing again is skipped to
    // avoid reloading it; cueVideo prepares the video without starting playback.
    if (!wasRestored) {
      youTubePlayer.cueVideo(videoLink);
    }

    youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

      @Override
      public void onError(YouTubePlayer.ErrorReason errorReason) {

        Log.v("Youtube","erro: " + errorReason.toString());
      }

      @Override
      public void onVideoStarted() {

      }

      @Override
      public void onVideoEnded() {
        try {
          // Closes the screen as soon as playback finishes; any exception from finish is ignored.
          finish();
        } catch (Exception ignored) {
        }

      }

      @Override
      public void onAdStarted() {

      }

      @Override
      public void onLoaded(String videoId) {

      }

      @Override
      public void onLoading() {

      }
    });
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Starts from the player's current flags so that only flag 4 changes. This relies on
    // youTubePlayer already being set by onInitializationSuccess.
    int controlFlags = youTubePlayer.getFullscreenControlFlags();
    // Flag 4 follows the checkbox state.
    if (isChecked) {
      setRequestedOrientation(fullscreenOrientation);
      controlFlags |= 4;
    } else {
      // When unchecked, orientation goes back to following the sensor freely.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      controlFlags &= ~4;
    }
    youTubePlayer.setFullscreenControlFlags(controlFlags);
  }

  @Override
  public void onClick(View v) {
    // Requests the opposite of the state last reported through onFullscreen.
    youTubePlayer.setFullscreen(!isFullscreen);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Refits the player after rotation or other configuration changes that the activity handles
    // itself.
    fitPlayerToScreen();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fullscreen_demo);

    layoutContainer = findViewById(R.id.layout);
    playerView = findViewById(R.id.player);
    // Initialization is asynchronous; the result arrives later in onInitializationSuccess or
    // onInitializationFailure on this activity.
    playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    fitPlayerToScreen();
  }

}
