package com.pelnevio.bibleoffline_pt_mulher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** Links tapped outside the app, as a browser hands them over: the system finds the app's activity for the link
 *  (its intent filters), which is started with it. */
public final class Links {
    private Links() {}

    /** The screen that the link opens (through the Splash). */
    public static Activity tap(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(link, 0);
        assertEquals(url + " resolves to " + found, 1, found.size());
        assertEquals(Splash.class.getName(), found.get(0).activityInfo.name);
        return User.start(link.setClassName(app, found.get(0).activityInfo.name));
    }

    /** A dynamic link to that path of the app: the home opens, and opens the path's screen, which is returned. */
    public static Activity dynamic(String path) {
        Activity home = tap("https://bibliaoffline.page.link/?link=https://bible-app.example" + path);
        assertTrue(home instanceof YourAppMainActivity);
        return User.next(home);
    }
}
