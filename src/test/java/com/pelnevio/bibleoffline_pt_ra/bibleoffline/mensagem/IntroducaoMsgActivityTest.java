/*
 * Walks the purchase of "A Mensagem" from start to finish against a LocalServer that serves a
 * modified sample Bible at /versions/msgpt.jpg. A dynamic link opens the versions list, and a
 * first buy attempt ends unpaid. A test purchase set on BillingClient then completes the sale, and
 * a second tap on the version downloads it and opens the reader. From there, the book chooser
 * leads to IntroducaoMsgActivity. Setup pins a Brazilian Portuguese locale, registers Picasso's
 * provider, grants storage reading and seeds the menu keys; teardown restores the locale and
 * clears the test purchases.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.LocalServer;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivityTest;
import com.squareup.picasso.PicassoProvider;


import android.database.sqlite.SQLiteDatabase;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "A Mensagem" from its row in the versions manager: the buy screen's purchase flow ends unpaid; once
 *  the test's own purchase goes through, the version downloads and the reader opens on it, where the book chooser
 *  offers A Mensagem's introduction of the book. */
@RunWith(RobolectricTestRunner.class)
public class IntroducaoMsgActivityTest {
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences options = app.getSharedPreferences("Options", 0);

    @Before
    public void returningUserOnAPortugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // commit writes synchronously, so these keys are in place before any activity reads them.
        options.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
    }

    @After
    public void restore() {
        Locale.setDefault(before);
        // Test purchases are cleared so that no later test sees this purchase go through.
        BillingClient.setTestPurchases(null);
    }

    private static View shown(View v, int id) {
        // This is a depth-first search for the first visible view with the id, returning null when
        // none is shown.
        if (v.getId() == id && User.visible(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The version file the server holds: the sample Bible with the verse labels ("rver") that A Mensagem's text has. */
    private byte[] messageBible() throws Exception {
        // SQLite needs a file path, so the sample Bible is unpacked into a temporary file.
        File db = File.createTempFile("msgpt", ".db");
        // The asset is gzip-compressed and is decompressed while it is copied.
        try (InputStream in = new GZIPInputStream(app.getAssets().open("bible_pt_ra.jpg"))) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase bible = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The added rver column is filled from versiculo, so each row's verse label equals its
        // verse number.
        bible.execSQL("ALTER TABLE bible ADD COLUMN rver TEXT");
        bible.execSQL("UPDATE bible SET rver = versiculo");
        bible.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The edited database is compressed again, so the served bytes have the same gzip form as
        // the bundled asset.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(Files.readAllBytes(db.toPath()));
        }
        db.delete();
        return out.toByteArray();
    }

    @Test
    public void theMessageIsBoughtFromItsVersionRowThenItsBookIntroductionOpens() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The served file is named by the code msgpt, the value "versaob" is later expected to
            // take.
            server.serve("/versions/msgpt.jpg", messageBible());
            Activity versions = Links.dynamic("/lang/");
            assertTrue(versions instanceof LangNewActivity);
            LangNewActivityTest.tapVersion(versions, "MSG");
            Activity buy = User.next(versions);
            assertTrue(buy instanceof BuyMsgActivity);
            // The price is filled in after the screen opens, so the test waits for a non-empty
            // text before buying.
            User.await("the price", () -> !((TextView) buy.findViewById(R.id.priceText)).getText().toString().isEmpty());

            User.tap(buy, R.id.buyButton);                 // the store's flow opens and ends unpaid
            User.await("unpaid message", () -> User.withText(buy.getWindow().getDecorView(),
                    app.getString(R.string.purchase_no_successful)) != null);
            // The unpaid flow must leave the "compra_msg" flag unset.
            assertFalse(options.getBoolean("compra_msg", false));

            // This is a single purchase of the product id ending in msgpt, with token t1, not yet
            // acknowledged, and an empty signature; the next buy tap returns it.
            BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                    "{\"productId\":\"com.pelnevio.bibleoffline_pt_mulher.item.msgpt\",\"purchaseToken\":\"t1\",\"acknowledged\":false}", "")));
            User.tap(buy, R.id.buyButton);
            // The purchase is done once "compra_msg" turns true.
            User.await("the purchase", () -> options.getBoolean("compra_msg", false));
            Activity after = User.next(buy);                   // back to the versions, which fetch the version bought
            assertTrue(after instanceof LangNewActivity);
            LangNewActivityTest.tapVersion(after, "MSG");      // now bought: the tap fetches it
            // Installing is done once "versaob" holds the code msgpt.
            User.await("A Mensagem installed", () -> "msgpt".equals(options.getString("versaob", "")));
            Activity home = User.next(after);
            assertTrue(home instanceof YourAppMainActivity);

            User.await("the reader's book button", () -> User.visible(home.findViewById(R.id.bible_mode_livro)));
            User.tap(home, R.id.bible_mode_livro);
            Activity books = User.next(home);
            User.tapText(books, "Gênesis");                    // the book's chapters show, with its introduction
            View screen = books.getWindow().getDecorView();
            // The bitmap is the size of the decor view, so a full frame can be drawn into it on
            // each poll.
            android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                    screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
            User.await("the introduction button", () -> {
                screen.draw(frame);                            // the display draws frames, which move the pages
                return shown(screen, R.id.introButton) != null;
            });
            // The button is searched for again at tap time rather than reusing the view found
            // during the wait.
            User.tap(shown(books.getWindow().getDecorView(), R.id.introButton));
            Activity intro = User.next(books);
            assertTrue(intro instanceof IntroducaoMsgActivity);
            assertEquals("Gênesis", intro.getTitle().toString());
            // The text is trimmed, so surrounding whitespace in the introduction does not fail the
            // comparison.
            assertEquals("Gênesis é o livro das origens.",
                    ((TextView) intro.findViewById(R.id.introText)).getText().toString().trim());
        }
    }
}
