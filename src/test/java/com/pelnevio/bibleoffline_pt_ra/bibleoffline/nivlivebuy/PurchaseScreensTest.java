/*
 * Robolectric tests of the NIV Live and remove-ads purchase screens, each opened through
 * Links.dynamic with its path after a returning user's menu choice is seeded.
 * BillingClient.setTestPurchases decides what the store hands back. With nothing set, the purchase
 * flow ends unpaid; with a purchase set, the flag "compra_niv" becomes true. After a NIV purchase
 * the screen needs storage read access, gets the text from a LocalServer and sets "versaob" to
 * "niv" once it is installed. Two tests break that install, one with a local file and a blocked
 * database path and one with a served body that is not gzip, and both expect the errodown dialog.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;

import app.bible.ui.AppUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.LocalServer;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.squareup.picasso.PicassoProvider;


import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** NIV Live and remove ads, opened by their links: the buy button opens the store's purchase flow, which
 *  ends unpaid; only the test's own purchase unlocks NIV, whose text then downloads from the server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences where the screens store purchase flags and the chosen version.
     */
    private final SharedPreferences options = app.getSharedPreferences("Options", 0);

    @Before
    public void returningUser() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Menu flags set as for a user who has already chosen a menu, before any link is opened.
        options.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
    }

    @After
    public void restore() {
        Locale.setDefault(before);
        // Clears the store's test purchases, so a purchase set by one test cannot reach the next.
        BillingClient.setTestPurchases(null);
    }

    private static void awaitShown(Activity a, String text) {
        // Polls until some view in the activity's window carries exactly this text.
        User.await("\"" + text + "\" shown", () -> User.withText(a.getWindow().getDecorView(), text) != null);
    }

    private static Purchase bought(String sku) throws Exception {
        // Builds a store purchase from JSON with the product id, a token of "t-" plus the id, and
        // acknowledged false, plus an empty signature. For example, sku "x" gives token "t-x".
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + sku + "\",\"acknowledged\":false}", "");
    }

    /** The NIV purchase screen, opened from its link, once the store has given its price. */
    private Activity openNivLiveBuy() {
        Activity buy = Links.dynamic("/nivlivebuy/");
        // The price text starts as the nivbuydialogtitle string. A change from it means the
        // store's price has arrived.
        User.await("the price", () -> !((android.widget.TextView) buy.findViewById(R.id.price_text)).getText().toString()
                .equals(app.getString(R.string.nivbuydialogtitle)));
        return buy;
    }

    /** The store holds the NIV purchase for the user, who taps Buy. */
    private static void buyNivLive(Activity buy) throws Exception {
        // The purchase is set before the tap, so the store's flow returns it for this tap.
        BillingClient.setTestPurchases(Collections.singletonList(bought("com.pelnevio.bibleoffline_pt_mulher.item.nivlive")));
        User.tap(buy, R.id.buy_button);
    }

    @Test
    public void nivLiveStaysUnpaidUntilBoughtThenAsksForStorageAndDownloadsTheText() throws Exception {
        // Serves the bytes of the app asset kjv_apocrypha.jpg at /versions/niv.jpg. The try block
        // closes both the server and the stream.
        try (LocalServer server = new LocalServer(); InputStream sample = app.getAssets().open("kjv_apocrypha.jpg")) {
            server.serve("/versions/niv.jpg", sample.readAllBytes());
            Activity buy = openNivLiveBuy();
            assertTrue(buy instanceof NivLiveBuyActivity);
            // The audio sample button is checked for visibility and its nivbuytest label before
            // any purchase.
            assertTrue(User.visible(buy.findViewById(R.id.test_audio_button)));
            assertEquals(app.getString(R.string.nivbuytest), ((android.widget.Button) buy.findViewById(R.id.test_audio_button)).getText().toString());

            User.tap(buy, R.id.buy_card);                      // the store's flow opens and ends without a purchase
            awaitShown(buy, app.getString(R.string.purchase_no_successful));
            // The unpaid flow must leave the NIV flag unset.
            assertFalse(options.getBoolean("compra_niv", false));

            buyNivLive(buy);
            // Polled, because the flag is set only once the store reports the purchase.
            User.await("the purchase", () -> options.getBoolean("compra_niv", false));
            // the text waits for storage access: asked for, declared, and still grantable at the target SDK
            assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                    Arrays.asList(shadowOf(buy).getLastRequestedPermission().requestedPermissions));
            // Reads the permissions declared in the app's own manifest.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
            // From target SDK 33 the platform no longer grants READ_EXTERNAL_STORAGE, hence the
            // bound of 32.
            assertTrue("target SDK " + info.applicationInfo.targetSdkVersion, info.applicationInfo.targetSdkVersion <= 32);
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

            User.tap(buy, R.id.buy_button);                    // the user taps again once access is granted
            // Installation ends with "versaob" set to "niv", which is polled.
            User.await("the NIV text installed", () -> "niv".equals(options.getString("versaob", "")));
            // Walks the activities the screen started, skipping any others, until the main reader.
            // Null means the reader was never started.
            Intent home = shadowOf(buy).getNextStartedActivity();
            while (home != null && !home.getComponent().getClassName().equals(YourAppMainActivity.class.getName()))
                home = shadowOf(buy).getNextStartedActivity();
            assertNotNull("the reader opens", home);
        }
    }

    @Test
    public void theAudioSampleBuffersWithoutHoldingTheScreenAndThenPlays() throws Exception {
        // A one-element array lets the create listener hand out the player that the screen builds.
        MediaPlayer[] sample = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sample[0] = player);
        // a slow network: the stream takes 3 s to buffer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppUtils.getBaseUrl() + "/audio/niv/16/43N_3.mp3"),
                new ShadowMediaPlayer.MediaInfo(30_000, 3_000));
        Activity buy = openNivLiveBuy();
        // Uptime before the tap. If the tap took less than 3000 ms of it, the screen did not wait
        // out the preparation delay on the main thread.
        long before = SystemClock.uptimeMillis();
        User.tap(buy, R.id.test_audio_button);
        assertTrue("the screen waited " + (SystemClock.uptimeMillis() - before) + " ms for the stream",
                SystemClock.uptimeMillis() - before < 3_000);
        // Right after the tap the button already reads audio_stop, while the stream is still
        // buffering.
        assertEquals(app.getString(R.string.audio_stop), ((android.widget.Button) buy.findViewById(R.id.test_audio_button)).getText().toString());
        // Playback is then polled until the created player reports that it is playing.
        User.await("the sample plays", () -> sample[0].isPlaying());
    }

    @Test
    public void aNivTextThatCannotBeInstalledShowsTheError() throws Exception {
        // A file whose bytes are not gzip is placed at the path the NIV text would occupy on
        // external storage.
        File text = new File(app.getExternalFilesDir(null), app.getPackageName() + "/versions/niv.jpg");
        text.getParentFile().mkdirs();
        Files.write(text.toPath(), "not gzip".getBytes());
        File databases = new File(app.getFilesDir().getParentFile(), "databases");
        // mkdirs must return true, so the blocking directory is freshly made by this test.
        assertTrue(new File(databases, app.getString(R.string.db_name) + ".tmp").mkdirs());   // the database can't be written
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity buy = openNivLiveBuy();
        buyNivLive(buy);
        User.await("the purchase", () -> options.getBoolean("compra_niv", false));
        // The dialog's message view must hold the errodown string.
        assertEquals(app.getString(R.string.errodown), ((android.widget.TextView) Screens.dialog().findViewById(android.R.id.message)).getText().toString());
        // The failed install must not switch the chosen version to NIV.
        assertFalse("niv".equals(options.getString("versaob", "")));
    }

    @Test
    public void aDownloadedNivTextThatIsNotGzipShowsTheError() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // This time the server's body for the NIV text is not gzip.
            server.serve("/versions/niv.jpg", "not gzip".getBytes());
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            Activity buy = openNivLiveBuy();
            buyNivLive(buy);
            // Polls until the latest dialog is showing and contains the errodown text.
            User.await("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && User.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.errodown)) != null);
            assertFalse("niv".equals(options.getString("versaob", "")));
        }
    }

    @Test
    public void removeAdsOpensThePurchaseFlowAndStaysUnpaid() {
        Activity buy = Links.dynamic("/noads/");
        assertTrue(buy instanceof RemoveAdsActivity);
        // The price text starts empty here. Non-empty means the store's price has arrived.
        User.await("the price", () -> !((android.widget.TextView) buy.findViewById(R.id.priceText)).getText().toString().isEmpty());
        User.tap(buy, R.id.buyLayout);
        awaitShown(buy, app.getString(R.string.purchase_no_successful));
        // The unpaid flow must leave the remove-ads flag false.
        assertFalse(options.getBoolean("compra_noads", false));
    }
}
