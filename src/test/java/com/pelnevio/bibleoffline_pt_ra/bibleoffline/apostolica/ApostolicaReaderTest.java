package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.squareup.picasso.PicassoProvider;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** After a test-made Apostolica purchase, whose pack brings the Apostolica Bible (bancodedados/apostolica.sql)
 *  and the study notes of Gênesis (notas/01O.json), the home reader shows the chosen chapter in that version with its
 *  character chip (Adão, Gênesis 2) and, on a tapped verse, its study note. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ApostolicaReaderTest {
    private final Locale before = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        Locale.setDefault(before);
        ApoPack.reset();
    }

    /** The pack's Bible: a small SQLite file with Gênesis 2 of the Apostolica version. */
    private byte[] apostolicaBible() throws Exception {
        File db = new File(app.getCacheDir(), "apostolica.sql");
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE bible (capitulo INTEGER, _id INTEGER PRIMARY KEY, livro TEXT, texto TEXT, versiculo INTEGER)");
        d.execSQL("INSERT INTO bible (capitulo, livro, texto, versiculo) VALUES (2, '01O', 'Assim foram concluídos os céus e a terra.', 1)");
        d.execSQL("INSERT INTO bible (capitulo, livro, texto, versiculo) VALUES (2, '01O', 'E havendo Deus terminado no dia sétimo a sua obra.', 2)");
        d.close();
        return Files.readAllBytes(db.toPath());
    }

    /** Buys the Apostolica subscription (the store owns it) and restores it on the subscription screen, which downloads
     *  and unpacks the pack and chooses the Apostolica version, as ApoPack does with a pack of texts. */
    private void buyPack() throws Exception {
        File zip = new File(ApoPack.server(), "tapostolica/apostolica.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("notas/01O.json"));
            out.write(("[{\"cap\":\"2\",\"veri\":\"2\",\"verf\":\"2\",\"texto\":\"O descanso de Deus no sétimo dia.\"}]")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("bancodedados/apostolica.sql"));
            out.write(apostolicaBible());
        }
        System.setProperty(AppUtils.BASE_URL_PROPERTY, ApoPack.server().toURI().toString());
        AppUtils.init();
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":"
                + "\"com.pelnevio.bibleoffline_pt_mulher\",\"productId\":\"" + ApoPack.SKU + "\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true,\"acknowledged\":true}", "sig")));
        Activity sub = User.start(new Intent(app, SubApostolicaActivity.class));
        MenuItem restore = shadowOf(sub).getOptionsMenu().findItem(R.id.restore_menu);
        User.tap(MenuItemCompat.getActionView(restore).findViewById(R.id.restore_mode_niv));
        SharedPreferences prefs = app.getSharedPreferences("Options", 0);
        User.await("the Apostolica version is chosen", () -> "apostolica".equals(prefs.getString("versaob", "")));
    }

    /** Waits (up to 30 s: the chapter loads in the background) for the reader to show the text. */
    private static Activity awaitText(Activity home, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (User.withText(home.getWindow().getDecorView(), text) == null) {
            assertTrue("the reader does not show \"" + text + "\": " + User.shownText(home.getWindow().getDecorView()),
                    System.currentTimeMillis() < end);
            User.idle();
            Thread.sleep(20);
        }
        return home;
    }

    @Test
    public void theReaderShowsTheApostolicaChapterWithItsChipAndStudyNote() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 2)
                .putString("livro", "01O").putInt("cap", 2).commit();
        awaitText(User.launch(), "Assim os céus, e a terra"); // a returning user reads Gênesis 2, then buys
        buyPack();
        Activity home = awaitText(User.launch(), "Assim foram concluídos os céus");
        TextView chip = User.withText(home.findViewById(R.id.verseList), "Adão");
        assertTrue("the chapter's character chip is not shown", chip instanceof Button);

        User.tapText(home, "E havendo Deus terminado");
        TextView note = home.findViewById(R.id.textnotas);
        assertTrue("the study note is not shown", User.visible(note));
        assertEquals("2 : O descanso de Deus no sétimo dia.", note.getText().toString().trim());
    }
}
