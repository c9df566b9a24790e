package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.languages.LanguageFragment;
import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J27, opened by its link: the versions tab lists R.array.pref_lang_new; tapping a downloaded version makes it the Bible read. */
@RunWith(RobolectricTestRunner.class)
public class LangNewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = app.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private final java.util.Locale before = java.util.Locale.getDefault();

    @After
    public void restoreLocale() {
        java.util.Locale.setDefault(before);
    }

    @Before
    public void offlineWithStorage() {
        java.util.Locale.setDefault(new java.util.Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Scrolls the shown list of versions to the row that shows the text, and taps the row. */
    public static void tapVersion(Activity a, String text) {
        RecyclerView list = shownList(a.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            User.idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.txt_name);
                if (name != null && User.visible(name) && text.equals(name.getText().toString())) {
                    User.tap(list.getChildAt(c));
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static RecyclerView shownList(View v) {
        if (v instanceof RecyclerView && v.getId() == R.id.myList && User.visible(v)) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private Activity openAndTap(String name) {
        options.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity versions = Links.dynamic("/lang/");
        assertTrue(versions instanceof LangNewActivity);
        tapVersion(versions, name);
        return versions;
    }

    @Test
    public void aDownloadedVersionBecomesTheBibleRead() throws Exception {
        File versions = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions");
        versions.mkdirs();
        try (InputStream in = app.getAssets().open("kjv_apocrypha.jpg")) {
            Files.copy(in, new File(versions, "kjv_apocrypha.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        app.getDatabasePath("x").getParentFile().mkdirs();   // the reader has already opened the Bible
        openAndTap("KJV");
        assertEquals("kjv_apocrypha", options.getString("versaob", ""));
        assertEquals(1, options.getInt("kjv_apocrypha", 0));
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));
    }

    @Test
    public void aVersionNotDownloadedStaysUnchosenOffline() {
        openAndTap("KJV");
        assertEquals("acf", options.getString("versaob", "acf"));
        assertEquals(0, options.getInt("kjv_apocrypha", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
