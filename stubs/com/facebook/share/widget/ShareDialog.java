// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK). There is no Facebook app to share through:
// canShow() is false for every content type and show() shares nothing. show() takes any content because the app's share
// contents are its own copies of the SDK's model (app.share.*).
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;
import androidx.fragment.app.Fragment;

public class ShareDialog {
    public ShareDialog(Activity activity) { }

    public ShareDialog(Fragment fragment) { }

    public static boolean canShow(Class<?> contentType) { return false; }

    public void show(Object content) { Log.w("ShareDialog", "Facebook share not available: " + content); }
}
