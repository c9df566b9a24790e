/*
 * Tests the home reader in split mode. openSplit unpacks a gzipped second version from the assets
 * into databases/second.split and launches once so that the main Bible is in place. It then turns
 * split on in the "Options" preferences at Genesis 1 and relaunches until both columns show. The
 * tests check the two columns' layout and controls, copying and clearing a verse selection, and
 * the chapter audio: a cut-off download, playing on into the next chapter, and recreating the
 * screen during playback. The last two reuse ReaderTest's helpers.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.bible.ui.AppUtils;
import com.pelnevio.bibleoffline_pt_mulher.LocalServer;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/** With split on (second version unpacked to second.split, as the version picker leaves it), the home reader
 *  shows the stored chapter in both versions, side by side, with its chapter buttons and the verse-action bar. */
@RunWith(RobolectricTestRunner.class)
public class MainSplitFragmentTest {
    /**
     * Only the openSplit helper changes the locale; it is restored after each test.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Gives the view's visible bounds in screen coordinates, so that the two columns' edges can be
     * compared.
     */
    private static Rect onScreen(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return r;
    }

    /** A returning user whose reader has unpacked its Bible once, then turned split on with the sample KJV beside the
     *  given version, at Genesis 1: the home screen once both columns show it. */
    private static Activity openSplit(String version) throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        Application app = RuntimeEnvironment.getApplication();
        // The parent of the files directory is the app's data directory, so the file lands in its
        // databases folder.
        File split = new File(app.getFilesDir().getParentFile(), "databases/second.split");
        split.getParentFile().mkdirs();
        // The asset is gunzipped as it is copied, so the split file holds the unpacked bytes.
        try (InputStream in = new GZIPInputStream(app.getAssets().open("kjv_apocrypha.jpg"));
             OutputStream out = new FileOutputStream(split)) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // A returning user: the reader has unpacked its Bible once, then split was turned on.
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        // This launch waits until the first verse shows, so the main Bible has been unpacked
        // before the split settings are written.
        Activity first = User.launch();
        User.await("the reader's first chapter", () -> User.withText(first.getWindow().getDecorView(), "No princípio") != null);
        // Stores the second version's code and shown name, the place (01O, chapter 1) and the main
        // version passed in.
        app.getSharedPreferences("Options", 0).edit().putBoolean("split", true).putString("versaosplitCOD", "kjv_apocrypha").putString("versaosplitNAME", "KJV")
                .putString("livro", "01O").putInt("cap", 1).putString("versaob", version).commit();

        // The second launch reads the split settings written above.
        Activity home = User.launch();
        View root = home.getWindow().getDecorView();
        User.await("both versions of Genesis 1", () ->
                User.withText(root, "No princípio criou Deus") != null && User.withText(root, "In the beginning God created") != null);
        return home;
    }

    @Test
    public void splitReadingShowsBothVersionsSideBySideWithTheirControls() throws Exception {
        Activity home = openSplit("acf");
        View root = home.getWindow().getDecorView();

        TextView left = User.withText(root, "No princípio criou Deus");
        TextView right = User.withText(root, "In the beginning God created");
        View leftColumn = home.findViewById(R.id.linearLayout1);
        View rightColumn = home.findViewById(R.id.linearLayout2);
        assertTrue(User.visible(leftColumn) && User.visible(rightColumn));
        assertTrue(left.getParent() == leftColumn && right.getParent() == rightColumn);
        // The left verse's right edge must not pass the right verse's left edge, so the columns
        // sit side by side rather than stacked.
        assertTrue("columns side by side", onScreen(left).right <= onScreen(right).left);
        for (int id : new int[] {R.id.fabava, R.id.fabvol, R.id.closesplit})
            assertTrue(User.visible(home.findViewById(id)));
        // The verse-action bar stays hidden until a verse is tapped.
        assertFalse(User.visible(home.findViewById(R.id.hscrollcores)));

        User.tap(left);
        assertTrue(User.visible(home.findViewById(R.id.hscrollcores)));
        for (int id : new int[] {R.id.recyclerViewCores, R.id.icon_share, R.id.icon_copy, R.id.icon_bookmark,
                R.id.icon_edit, R.id.icon_image_share, R.id.close_panel})
            assertTrue(User.visible(home.findViewById(id)));

        // Closing the panel hides the bar again, and fabava then moves both columns to chapter 2.
        User.tap(home, R.id.close_panel);
        assertFalse(User.visible(home.findViewById(R.id.hscrollcores)));
        User.tap(home, R.id.fabava);
        User.await("Genesis 2 in both versions", () -> User.withText(home.getWindow().getDecorView(),
                "Assim os céus, e a terra") != null && User.withText(home.getWindow().getDecorView(),
                "Thus the heavens and the earth") != null);
    }

    @Test
    public void withNivBesideAnotherVersionASelectedVerseIsCopiedAndAClearedOneLosesItsMark() throws Exception {
        // Opens split mode with NIV as the main version.
        Activity home = openSplit("niv");
        View root = home.getWindow().getDecorView();
        User.tap(User.withText(root, "No princípio criou Deus"));
        User.tap(home, R.id.icon_copy);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold a clip whose text contains the tapped verse.
        assertTrue(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("No princípio criou Deus"));

        TextView verse = User.withText(root, "E a terra era sem forma");
        // Tapping a verse selects it, and closing the panel clears it. The cleared verse must then
        // show the colour getMarkerColor gives for an empty marker name.
        User.tap(verse);
        User.tap(home, R.id.close_panel);
        assertEquals(AppUtils.getMarkerColor("", home), ((ColorDrawable) verse.getBackground()).getColor());
    }

    /** A chapter's audio whose download is cut off midway is not kept as the chapter's audio. */
    @Test
    public void aChapterAudioDownloadCutOffMidwayIsNotKept() throws Exception {
        // Serves this chapter's audio cut off before its end; try-with-resources closes the server
        // after the test.
        try (LocalServer cut = new LocalServer().serveCut("/audio/acf/16/01O_1.mp3", new byte[2000], 4096)) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity home = openSplit("acf");
            // In split mode the chapter audio starts from this menu item, where ReaderTest uses
            // the fabvol button.
            assertTrue(shadowOf(home).clickMenuItem(R.id.imageaudio));
            // The wait ends once the server has been asked for the file and no progress dialog is
            // still showing.
            User.await("the download ends", () -> cut.asked("/audio/acf/16/01O_1.mp3") != null
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            // No file may be left at the path a complete download is saved to.
            assertFalse(new File(app.getExternalFilesDir(null), app.getPackageName() + "/acf/mp3/01O_1.mp3").exists());
        }
    }

    @Test
    public void aChapterPlayedToItsEndStartsTheNextChaptersAudio() throws Exception {
        // Places chapter 1's and chapter 2's audio ahead of time, each with verse timings and read
        // permission.
        ReaderTest.downloaded("acf/mp3/01O_1.mp3");
        ReaderTest.downloaded("acf/mp3/01O_2.mp3");
        Activity home = openSplit("acf");
        assertTrue(shadowOf(home).clickMenuItem(R.id.imageaudio));
        // The first playback must be chapter 1's file and the next one chapter 2's, so the end of
        // a chapter starts the following chapter.
        assertTrue(User.play(2_000).getStringExtra("audio_url").endsWith("/acf/mp3/01O_1.mp3"));
        assertTrue(User.play(2_000).getStringExtra("audio_url").endsWith("/acf/mp3/01O_2.mp3"));
    }

    @Test
    public void aSplitReaderRecreatedWhileTheAudioPlaysLeavesNoPlaybackUpdatesBehind() throws Exception {
        ReaderTest.downloaded("acf/mp3/01O_1.mp3");
        Activity home = openSplit("acf");
        assertTrue(shadowOf(home).clickMenuItem(R.id.imageaudio));
        User.play(30_000);
        // The split reader is checked against a 500 ms period, while the single-column reader test
        // uses 50 ms.
        ReaderTest.assertRecreatedWithNoPlaybackUpdatesLeft(home, 500);
    }
}
