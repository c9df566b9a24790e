// Stand-in for com.google.android.youtube.player.YouTubeIntents (YouTube Android Player API): an intent that plays a video.
// The real one targets the YouTube app; this one is a plain VIEW of the video's watch page, which the YouTube app or a
// browser opens.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    private YouTubeIntents() { }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }
}
