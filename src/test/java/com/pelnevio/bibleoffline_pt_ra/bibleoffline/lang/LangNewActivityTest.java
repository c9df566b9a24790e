/*
 * Tests the versions manager reached from the profile tab's Downloads row: its import button,
 * choosing a version already downloaded, and tapping one that is not downloaded while offline.
 * Setup forces a Brazilian Portuguese locale, registers Picasso's content provider, grants
 * external storage reading and removes the active network; teardown restores the locale.
 * languagesTab brings the first tab's list on screen. openAndTap, and the public tapVersion that
 * IntroducaoMsgActivityTest also uses, scroll through the rows to tap one by its shown name.
 * Results are read from the "Options" preferences and the next started activity.
 */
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
import androidx.viewpager.widget.ViewPager;

import app.languages.LanguageFragment;
import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The versions tab lists R.array.pref_lang_new; tapping a downloaded version makes it the Bible read. */
@RunWith(RobolectricTestRunner.class)
public class LangNewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = app.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Before
    public void offlineWithStorage() {
        Locale.setDefault(new Locale("pt", "BR"));   // the home copies the Portuguese sample Bible (acf)
        // Picasso takes its context from this provider, so the provider is registered before any
        // row tries to load an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With no active network info the app sees no connection, which the not-downloaded test
        // relies on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Scrolls the shown list of versions to the row that shows the text, and taps the row. */
    public static void tapVersion(Activity a, String text) {
        // It searches from the decor view, so it works on any activity showing a visible myList,
        // not only LangNewActivity.
        RecyclerView list = shownList(a.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            User.idle();
            // After each scroll it checks every laid-out child rather than only the holder at i,
            // and requires the name to be visible, so a row with the same name on a hidden pager
            // page is not tapped.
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
        // The search is depth-first and returns the first visible RecyclerView with id myList, or
        // null when none is shown.
        if (v instanceof RecyclerView && v.getId() == R.id.myList && User.visible(v)) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** From the profile tab: its downloads row opens the versions manager, whose first tab lists the versions. */
    private static LangNewActivity languagesTab() {
        // The cast holds only if the Downloads row opens LangNewActivity; any other activity
        // throws ClassCastException here.
        LangNewActivity activity = (LangNewActivity) PerfilFragmentTest.openProfileRow("Downloads");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The TabLayout's first child is the strip of tab views, and that strip's first child is
        // tab 0.
        User.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(0));
        ViewPager pager = activity.findViewById(R.id.container);
        // the pager slides to the tab in the frames a device draws
        User.await("the languages page slid in", () -> {
            // Each poll advances the pager's smooth scroll by one step, as a drawn frame would;
            // without it the page would not settle on the tab.
            pager.computeScroll();
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof LanguageFragment && User.visible(f.getView().findViewById(R.id.myList))) return true;
            return false;
        });
        return activity;
    }

    /** The languages tab's import button opens the file browser for an own Bible file. */
    @Test
    public void theImportButtonOpensTheFileBrowser() {
        LangNewActivity activity = languagesTab();
        View toolbar = activity.findViewById(R.id.toolbar);
        // The import item is shown only after the toolbar's menu is in place, so the test waits
        // for it before tapping.
        User.await("the import button in the toolbar", () -> User.visible(toolbar.findViewById(R.id.import_mode)));
        User.tap(toolbar.findViewById(R.id.import_mode));
        assertEquals(FileExploreActivity.class, User.next(activity).getClass());
    }

    private LangNewActivity openAndTap(String name) {
        LangNewActivity activity = languagesTab();
        RecyclerView list = null;
        // If several LanguageFragments are present, the last one's list is used. Unlike
        // tapVersion, it reads the holder bound at each adapter position instead of scanning the
        // children.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LanguageFragment) list = f.getView().findViewById(R.id.myList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            User.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.txt_name)).getText().toString())) {
                User.tap(row);
                return activity;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aDownloadedVersionBecomesTheBibleRead() throws Exception {
        // Version files are placed under <external files>/<package>/versions, named by code with a
        // .jpg extension; the file is copied from the bundled asset.
        File versions = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions");
        versions.mkdirs();
        try (InputStream in = app.getAssets().open("kjv_apocrypha.jpg")) {
            Files.copy(in, new File(versions, "kjv_apocrypha.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // getDatabasePath("x") is used only for its parent, the databases directory, which is
        // created here.
        app.getDatabasePath("x").getParentFile().mkdirs();   // the reader has already opened the Bible
        LangNewActivity activity = openAndTap("KJV");
        // Choosing writes the code to "versaob" and 1 under the code's own key, then starts the
        // reader.
        assertEquals("kjv_apocrypha", options.getString("versaob", ""));
        assertEquals(1, options.getInt("kjv_apocrypha", 0));
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));
    }

    @Test
    public void aVersionNotDownloadedStaysUnchosenOffline() {
        openAndTap("KJV");
        // The "acf" default lets this pass whether "versaob" was never written or still holds acf;
        // the null next activity shows that nothing was started.
        assertEquals("acf", options.getString("versaob", "acf"));
        assertEquals(0, options.getInt("kjv_apocrypha", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
