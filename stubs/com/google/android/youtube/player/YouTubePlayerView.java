// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API). An empty view: initialize()
// hands the listener a player that takes the video id and plays nothing (no video ever starts).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private SilentPlayer player;

    public YouTubePlayerView(Context context) { super(context); }

    public YouTubePlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Ignores the developer key and always reports success, with wasRestored false; the real view
     * checks the key and can report failure.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (player == null) player = new SilentPlayer();
            listener.onInitializationSuccess(this, player, false);
        });
    }

    private static final class SilentPlayer implements YouTubePlayer {
        private String videoId;
        private int fullscreenFlags = FULLSCREEN_FLAG_CONTROL_ORIENTATION | FULLSCREEN_FLAG_CONTROL_SYSTEM_UI;
        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;
        private PlayerStateChangeListener stateListener;

        /**
         * Reports loading and loaded at once, inside this call, where the real player reports them
         * later.
         */
        @Override public void cueVideo(String videoId) {
            this.videoId = videoId;
            if (stateListener != null) {
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            }
        }

        @Override public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen == fullscreen) return;
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override public int getFullscreenControlFlags() { return fullscreenFlags; }

        @Override public void setFullscreenControlFlags(int flags) { fullscreenFlags = flags; }

        @Override public void addFullscreenControlFlag(int flag) { fullscreenFlags |= flag; }

        @Override public void setOnFullscreenListener(OnFullscreenListener listener) { fullscreenListener = listener; }

        @Override public void setPlayerStateChangeListener(PlayerStateChangeListener listener) { stateListener = listener; }
    }
}
