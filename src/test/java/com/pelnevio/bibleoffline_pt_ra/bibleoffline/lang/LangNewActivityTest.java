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
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.languages.LanguageFragment;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J27: the versions tab lists R.array.pref_lang_new; tapping a downloaded version makes it the Bible read. */
@RunWith(RobolectricTestRunner.class)
public class LangNewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = app.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Before
    public void offlineWithStorage() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private LangNewActivity openAndTap(String name) {
        LangNewActivity activity = Robolectric.buildActivity(LangNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LanguageFragment) list = f.getView().findViewById(R.id.myList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aDownloadedVersionBecomesTheBibleRead() throws Exception {
        File versions = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions");
        versions.mkdirs();
        try (InputStream in = app.getAssets().open("kjv_apocrypha.jpg")) {
            Files.copy(in, new File(versions, "kjv_apocrypha.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        app.getDatabasePath("x").getParentFile().mkdirs();   // the reader has already opened the Bible
        LangNewActivity activity = openAndTap("KJV");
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
