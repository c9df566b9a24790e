/*
 * Drives the bottom-nav home's Bible reader on a phone-sized screen. openReader stores Gênesis 1
 * as a returning user's place and launches the app, and awaitChapter polls until a given text
 * shows, because chapters load in the background. The tests tap, swipe and use the reader's
 * buttons, then check the "Options" preferences, started activities, clipboard, verse backgrounds
 * and dialogs. Audio tests point AppUtils' base URL at a temporary folder, serve a cut-off file
 * from a LocalServer, or place files with downloaded(). downloaded, assertAudioBarFollowsPlayback
 * and assertRecreatedWithNoPlaybackUpdatesLeft are public for other readers' tests, and after each
 * test the locale and base URL property are reset and AppUtils.init() runs again.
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.bible.ui.AppUtils;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.LocalServer;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.squareup.picasso.PicassoProvider;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The Bible reader of the bottom-nav home, reached from the launcher and used through the views it shows (version button,
 *  audio bar). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderTest {
    /**
     * Acts as the audio server's root for tests that set the base URL property to its file URI,
     * with files laid out as audio/<version>/16/<chapter file>.
     */
    @Rule public TemporaryFolder server = new TemporaryFolder();
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the reader reads its place and version from.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restore() {
        Locale.setDefault(before);
        // The property is cleared and init() runs again, as the tests do after setting it, so
        // later tests see the default base URL.
        System.clearProperty(AppUtils.BASE_URL_PROPERTY);
        AppUtils.init();
    }

    /** A returning user of the bottom-nav home whose stored place is Gênesis 1. */
    private Activity openReader() {
        // livro and cap set the stored place that the reader opens at.
        prefs.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2)
                .putString("livro", "01O").putInt("cap", 1).commit();
        return awaitChapter(User.launch(), "No princípio criou Deus");
    }

    /** Waits (up to 30 s: the chapter loads in the background, slower while other tests load) for the text. */
    private static Activity awaitChapter(Activity home, String text) {
        // The deadline is checked on every pass, so a chapter that never shows fails with the
        // awaited text in the message.
        long end = System.currentTimeMillis() + 30_000;
        while (User.withText(home.getWindow().getDecorView(), text) == null) {
            assertTrue("timed out waiting: the reader shows \"" + text + "\"", System.currentTimeMillis() < end);
            // Lets queued main-thread work run, then sleeps 20 ms so the background loading can
            // move on.
            User.idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return home;
    }

    private static TextView verse(Activity home, String text) {
        // Searches only inside the verse list, so matching text elsewhere on screen is not picked
        // up.
        TextView v = User.withText(home.findViewById(R.id.verseList), text);
        assertNotNull("no verse shows \"" + text + "\"", v);
        return v;
    }

    private static int background(TextView v) {
        // Verse backgrounds are expected to be plain ColorDrawables; any other drawable fails this
        // cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** A horizontal fling across the first verse row, as a finger does. */
    private static void swipe(Activity home, boolean toRight) {
        RecyclerView list = home.findViewById(R.id.verseList);
        // Drags at half the first row's height, from 20% to 80% of the width for a right swipe or
        // the reverse for a left one; for a 100 px row, y is 50.
        User.drag(list, list.getChildAt(0).getHeight() / 2f, toRight ? 0.2f : 0.8f, toRight ? 0.8f : 0.2f);
    }

    @Test
    public void chapterShowsItsHeadingAboveTheVerseAndButtonsAndSwipesChangeChapter() {
        // Set before launch, so the reader starts with the previous-chapter button shown.
        prefs.edit().putBoolean("compra_apostolica", true).commit(); // as after the purchase: the previous button shows
        Activity home = openReader();
        TextView heading = User.withText(home.findViewById(R.id.verseList), "A criação");
        assertNotNull("the heading of Gênesis 1 is not shown", heading);
        // Each array gets x and y, and only the y values are compared.
        int[] h = new int[2], v = new int[2];
        heading.getLocationOnScreen(h);
        verse(home, "No princípio criou Deus").getLocationOnScreen(v);
        assertTrue("the heading is not above verse 1", h[1] < v[1]);
        RecyclerView list = home.findViewById(R.id.verseList);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the version's copyright card closes the chapter
        User.idle();
        View copyright = list.getChildAt(list.getChildCount() - 1);
        assertFalse("a blank button shows under the chapter", User.visible(copyright.findViewById(R.id.btnappinvite)));
        User.tap(copyright.findViewById(R.id.mainnewcard));
        assertEquals("https://biblias.com.br/sobre", shadowOf(home).getNextStartedActivity().getDataString());

        // fabava moves forward, and a left swipe (false) goes back. A right swipe goes forward
        // again, and fabsharenota goes back one chapter.
        User.tap(home, R.id.fabava);
        awaitChapter(home, "Assim os céus, e a terra");
        assertEquals(2, prefs.getInt("cap", 0));
        swipe(home, false);
        awaitChapter(home, "No princípio criou Deus");
        assertEquals(1, prefs.getInt("cap", 0));
        swipe(home, true);
        awaitChapter(home, "Assim os céus, e a terra");
        User.tap(home, R.id.fabsharenota);
        awaitChapter(home, "No princípio criou Deus");
        assertEquals("01O", prefs.getString("livro", ""));
        assertEquals(1, prefs.getInt("cap", 0));
        // Going back from Gênesis 1 must wrap to 66N chapter 22 and store that place.
        User.tap(home, R.id.fabsharenota); // before Gênesis 1 comes the last chapter of the Bible
        awaitChapter(home, "E mostrou-me o rio puro");
        assertEquals("66N", prefs.getString("livro", ""));
        assertEquals(22, prefs.getInt("cap", 0));
    }

    @Test
    public void aTappedVerseShowsTheActionBarAndTakesAColourABookmarkAndACopy() {
        Activity home = openReader();
        View bar = home.findViewById(R.id.hscrollcores);
        assertFalse(User.visible(bar));

        User.tapText(home, "No princípio criou Deus");
        assertTrue("the verse actions do not show", User.visible(bar));
        // While selected, the tapped verse shows the "cinza" marker colour.
        assertEquals(AppUtils.getMarkerColor("cinza", home), background(verse(home, "No princípio criou Deus")));
        RecyclerView colours = home.findViewById(R.id.color_grid);
        assertTrue(User.visible(colours) && colours.getChildCount() > 0);
        User.tap(colours.getChildAt(0).findViewById(R.id.coreItem)); // the first marker, yellow
        // Gênesis 1:1 is stored under cores_0_1_1; the bookmark and note keys below follow the
        // same suffix, as in bookmark_0_1_2 for verse 2 and anotacoes_0_1_5 for verse 5.
        assertEquals("amarelo", prefs.getString("cores_0_1_1", null));
        assertFalse(User.visible(bar));
        assertEquals(ContextCompat.getColor(home, R.color.anotacoes_bible_offline_amarelo),
                background(verse(home, "No princípio criou Deus")));

        User.tapText(home, "E a terra era sem forma");
        // The colour grid's last item opens CoresNew, which shows the selected verse's text.
        colours.scrollToPosition(colours.getAdapter().getItemCount() - 1);
        User.idle();
        User.tap(colours.getChildAt(colours.getChildCount() - 1).findViewById(R.id.coreItem)); // "more"
        Activity more = User.next(home);
        assertTrue(more instanceof CoresNew);
        assertTrue(User.shownText(more.getWindow().getDecorView()).contains("E a terra era sem forma"));

        User.tapText(home, "E a terra era sem forma");
        // With verse 2 selected, settingsButton stores the bookmark and shows the bookmarkm
        // message.
        User.tap(home, R.id.settingsButton);
        assertTrue(prefs.getString("bookmark_0_1_2", "").contains("E a terra era sem forma"));
        User.await("the bookmark message shows", () -> User.shownText(home.getWindow().getDecorView()).contains(home.getString(R.string.bookmarkm)));

        User.tapText(home, "Haja luz");
        // bookButton copies the selected verse to the clipboard. Afterwards the verse shows the
        // colour for an empty marker name, because the selection is cleared.
        User.tap(home, R.id.bookButton);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("E disse Deus: Haja luz"));
        assertEquals(AppUtils.getMarkerColor("", home), background(verse(home, "Haja luz")));
    }

    @Test
    public void aVerseIsSharedAsAnImageAndTakesANoteThatTheReaderThenShows() {
        Activity home = openReader();
        User.tapText(home, "E viu Deus que era boa a luz");
        // audioToggleButton opens ShareImageActivity with the selected verse's full text, compared
        // after trimming.
        User.tap(home, R.id.audioToggleButton);
        Activity share = User.next(home);
        assertTrue(share instanceof ShareImageActivity);
        assertEquals("E viu Deus que era boa a luz; e fez Deus separação entre a luz e as trevas.",
                ((TextView) share.findViewById(R.id.textoprincipal)).getText().toString().trim());

        User.tapText(home, "E Deus chamou à luz Dia");
        // notesButton opens AnotacoesNew for the selected verse, and the save menu item stores the
        // typed text under anotacoes_0_1_5.
        User.tap(home, R.id.notesButton);
        Activity note = User.next(home);
        assertTrue(note instanceof AnotacoesNew);
        ((EditText) note.findViewById(R.id.input_name)).setText("O primeiro dia");
        assertTrue(shadowOf(note).clickMenuItem(R.id.save));
        assertEquals("O primeiro dia", prefs.getString("anotacoes_0_1_5", null));
        // Going back from the note returns to a reader screen that must show the note mark on
        // verse 5 once the chapter has loaded.
        note.onBackPressed();
        Activity again = awaitChapter(User.next(note), "E Deus chamou à luz Dia");
        View row = (View) verse(again, "E Deus chamou à luz Dia").getParent();
        assertTrue("the note mark does not show on verse 5", User.visible(row.findViewById(R.id.imageEdit)));
    }

    @Test
    public void theVersionButtonOpensTheVersionsManager() {
        Activity home = openReader();
        View lang = home.getWindow().getDecorView().findViewById(R.id.bible_lang);
        User.tap(lang.findViewById(R.id.bible_mode_cap));
        assertTrue(User.next(home) instanceof LangNewActivity);
    }

    @Test
    public void withNivUnpaidMateusPlaysFromTheServerAndAnotherBookAsksForThePurchase() throws Exception {
        // Only Mateus 1's audio (40N_1.mp3) exists on the folder server for NIV.
        Files.write(new File(server.newFolder("audio", "niv", "16"), "40N_1.mp3").toPath(), new byte[4096]);
        System.setProperty(AppUtils.BASE_URL_PROPERTY, server.getRoot().toURI().toString());
        AppUtils.init();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first launch unpacks the Bible and is closed before the NIV place is stored.
        openReader().finish(); // the Bible is in place; the user reads NIV, unpaid, at Mateus 1
        prefs.edit().putString("versaob", "niv").putString("livro", "40N").putInt("cap", 1).commit();
        Activity home = awaitChapter(User.launch(), "Livro da geração de Jesus Cristo");
        User.tap(home, R.id.fabvol);
        File saved = new File(app.getExternalFilesDir(null), app.getPackageName() + "/niv/mp3/40N_1.mp3");
        User.await("Mateus' audio is saved", saved::exists);
        // The audio is saved and no purchase dialog shows, so Mateus plays unpaid.
        assertFalse("Mateus asks for the purchase", asksToBuy());

        swipe(home, false); // to the book before, Malaquias
        // A left swipe from Mateus 1 must store 39O as the book.
        User.await("Malaquias 4 is read", () -> "39O".equals(prefs.getString("livro", "")));
        User.tap(home, R.id.fabvol);
        assertTrue("another book plays unpaid", asksToBuy());
    }

    /** A chapter's audio downloaded before, under the app's files ("acf/mp3/01O_1.mp3"), with its verse timings in the
     *  album tag; storage may be read. */
    public static void downloaded(String path) throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Files go under the external files directory, inside a folder named after the package,
        // where the reader looks for downloaded chapters.
        File mp3 = new File(app.getExternalFilesDir(null), app.getPackageName() + "/" + path);
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[4096]);
        // Attaches verse timings 0, 2, 4 and 6 s (with a trailing comma) as the album tag the
        // retriever returns for this file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(mp3)),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "0.0,2.0,4.0,6.0,");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The shown bar of a 30-second chapter that plays: the bar and its time label move with playback, and dragging the
     *  bar moves playback (the next ticks show the new place). Shared with the plan and lesson readers' tests. */
    public static void assertAudioBarFollowsPlayback(SeekBar bar, TextView time) {
        // Waits until playback is at least 3000 ms in.
        User.await("the shown seek bar moves with playback", () -> bar.getProgress() >= 3_000);
        // The bar's maximum is the chapter's 30 000 ms length in milliseconds.
        assertEquals(30_000, bar.getMax());
        assertTrue(User.visible(time));
        // The label is mm:ss of the whole seconds played; for example, progress 3 400 ms gives s =
        // 3 and "00:03".
        int s = bar.getProgress() / 1000;
        assertEquals(String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60), time.getText().toString());
        // Drags from 10% to 80% of the bar. 80% of 30 000 is 24 000, so the 20 000 check leaves
        // room for how the drag lands.
        User.drag(bar, bar.getHeight() / 2f, 0.1f, 0.8f);
        // Several idle passes let the next playback ticks redraw the bar at the new place.
        for (int i = 0; i < 5; i++) User.idle();
        assertTrue("dragging the bar did not move playback: " + bar.getProgress(), bar.getProgress() >= 20_000);
    }

    private boolean asksToBuy() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A purchase prompt counts only if the latest dialog is showing and its window holds the
        // nivbuydialogtitle text.
        return d != null && d.isShowing() && User.withText(d.getWindow().getDecorView(), app.getString(R.string.nivbuydialogtitle)) != null;
    }

    /** A chapter's audio whose download is cut off midway is not kept as the chapter's audio. */
    @Test
    public void anAudioDownloadCutOffMidwayIsNotKept() throws Exception {
        try (LocalServer cut = new LocalServer().serveCut("/audio/acf/16/01O_1.mp3", new byte[2000], 4096)) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Sets ACF as the version so the reader asks for this path.
            prefs.edit().putString("versaob", "acf").commit();
            Activity home = openReader();
            User.tap(home, R.id.fabvol);
            User.await("the download ends", () -> cut.asked("/audio/acf/16/01O_1.mp3") != null
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            assertFalse(new File(app.getExternalFilesDir(null), app.getPackageName() + "/acf/mp3/01O_1.mp3").exists());
        }
    }

    /** Turning the phone while a chapter plays: the reader shown before it stops its 50 ms playback updates. */
    @Test
    public void aReaderRecreatedWhileTheAudioPlaysLeavesNoPlaybackUpdatesBehind() throws Exception {
        downloaded("acf/mp3/01O_1.mp3");
        prefs.edit().putString("versaob", "acf").commit();
        Activity home = openReader();
        User.tap(home, R.id.fabvol);
        User.play(30_000);
        SeekBar bar = home.findViewById(R.id.audioSeekBar);
        // The bar has to move before recreating, so that periodic updates are running.
        User.await("the bar moves with playback", () -> bar.getProgress() > 0);
        assertRecreatedWithNoPlaybackUpdatesLeft(home, 50);
    }

    /** Turns the phone while the screen's audio plays: the screen shown before leaves no update due within its period. */
    public static void assertRecreatedWithNoPlaybackUpdatesLeft(Activity screen, int periodMs) {
        // Recreating destroys and rebuilds the screen. The looper then runs a second of tasks, and
        // the next scheduled task must be none (0) or further away than one period; for example,
        // with a 50 ms period, a task due in 30 ms fails.
        screen.recreate();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        long next = looper.getNextScheduledTaskTime().toMillis();
        assertTrue("a task is due in " + (next - SystemClock.uptimeMillis()) + " ms",
                next == 0 || next - SystemClock.uptimeMillis() > periodMs);
    }

    @Test
    public void theAudioButtonFetchesTheChapterFromTheServerAndShowsTheAudioBar() throws Exception {
        File mp3 = new File(server.newFolder("audio", "acf", "16"), "01O_1.mp3");
        byte[] sound = new byte[4096];
        // One non-zero byte lets the byte-by-byte comparison below tell the download from a file
        // of zeros.
        sound[100] = 7;
        Files.write(mp3.toPath(), sound);
        System.setProperty(AppUtils.BASE_URL_PROPERTY, server.getRoot().toURI().toString());
        AppUtils.init();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File saved = new File(app.getExternalFilesDir(null), app.getPackageName() + "/acf/mp3/01O_1.mp3");
        // The timings are attached to the saved path before the download, so the reader gets them
        // when it reads the file it fetched.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(saved)),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "0,2.5,5");
        prefs.edit().putString("versaob", "acf").commit();

        Activity home = openReader();
        View audioBar = home.findViewById(R.id.audioLayout);
        assertFalse(User.visible(audioBar));
        User.tap(home, R.id.fabvol);
        Intent play = User.play(30_000);
        assertTrue(java.util.Arrays.equals(sound, Files.readAllBytes(saved.toPath())));
        // The intent carries the path from the package folder down, starting with "/".
        assertEquals("/" + app.getPackageName() + "/acf/mp3/01O_1.mp3", play.getStringExtra("audio_url"));
        User.await("the audio bar shows", () -> User.visible(audioBar));
        assertTrue(((TextView) home.findViewById(R.id.audioTitleText)).getText().toString().startsWith("Gênesis 1"));
        assertTrue(User.visible(home.findViewById(R.id.audioPlayButtonBig)));
        assertAudioBarFollowsPlayback(home.findViewById(R.id.audioSeekBar), home.findViewById(R.id.timeText));
        // The close button must hide the whole audio bar.
        User.tap(home, R.id.audioCloseButton);
        assertFalse(User.visible(audioBar));
    }
}
