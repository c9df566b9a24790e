package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.squareup.picasso.PicassoProvider;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A test-made Apostolica purchase: the store owns the subscription, the user restores it on the subscription screen,
 *  and the app downloads the pack (the given files, from a local server at the base URL) and unpacks it. Then the
 *  Apostolica menu is opened by its intent, and its cards are tapped as a user does. */
public final class ApoPack {
    private ApoPack() {}

    public static final String SKU = "com.pelnevio.bibleoffline_pt_mulher.item.apostolica";

    /** A small pack: the page of each list's first row (pages are numbered from 1), the general introduction and a dictionary of two words. */
    public static final Map<String, String> PACK = new LinkedHashMap<>();
    static {
        PACK.put("introducao/introducao.html", "<html><style>p{}</style><p>Introdução à Bíblia Apostólica</p></html>");
        PACK.put("capitulos/01O.html", "<html><style>p{}</style><p>Introdução a Gênesis</p></html>");
        PACK.put("estudosapostolicos/1.html", "<html><style>p{}</style><p>Estudo: a criação</p></html>");
        PACK.put("ofertas/1.html", "<html><style>p{}</style><p>Oferta das primícias</p></html>");
        PACK.put("personagens/1.html", "<html><style>p{}</style><p>Adão, o primeiro homem</p></html>");
        PACK.put("dicionario/dicionario.json", "[{\"termo\":\"Apóstolo\",\"texto\":\"Enviado de Cristo.\"},"
                + "{\"termo\":\"Graça\",\"texto\":\"Favor imerecido de Deus.\"}]");
    }

    /** Buys and unpacks the PACK, then opens the Apostolica menu. */
    public static Activity buyAndOpenMenu() throws Exception {
        return buyAndOpenMenu(PACK);
    }

    /** The local server folder that the base URL points at. */
    public static File server() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
    }

    /** Buys and unpacks a pack of the given files (path in the pack -> text), then opens the Apostolica menu. */
    public static Activity buyAndOpenMenu(Map<String, String> files) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        File zip = new File(server(), "tapostolica/apostolica.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                out.putNextEntry(new ZipEntry(f.getKey()));
                out.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        System.setProperty(AppUtils.BASE_URL_PROPERTY, server().toURI().toString());
        AppUtils.init();
        BillingClient.setTestPurchases(Collections.singletonList(purchase()));

        Activity sub = User.start(new Intent(app, SubApostolicaActivity.class));
        MenuItem restore = shadowOf(sub).getOptionsMenu().findItem(R.id.restore_menu);
        User.tap(MenuItemCompat.getActionView(restore).findViewById(R.id.restore_mode_niv));
        String last = null;
        for (String name : files.keySet()) last = name;
        File unpacked = new File(app.getFilesDir(), "unzipFolder/files/" + last);
        User.await("the pack is unpacked", () -> unpacked.length() > 0);

        return User.start(new Intent(app, ApostolicaMainActivity.class));
    }

    private static Purchase purchase() throws JSONException {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.pelnevio.bibleoffline_pt_mulher\",\"productId\":\""
                + SKU + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true,"
                + "\"acknowledged\":true}", "sig");
    }

    /** Taps the menu card of that title (scrolling the grid to it first) and returns the screen it opened. */
    public static Activity openCard(Activity menu, String title) {
        return User.start(tapCard(menu, title));
    }

    /** Taps the menu card of that title (scrolling the grid to it first) and returns the intent it started. */
    public static Intent tapCard(Activity menu, String title) {
        RecyclerView grid = menu.findViewById(R.id.cardList);
        String[] titles = menu.getResources().getStringArray(R.array.apo_string_titulo_main);
        grid.scrollToPosition(java.util.Arrays.asList(titles).indexOf(title));
        User.idle();
        View card = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView shown = grid.getChildAt(i).findViewById(R.id.string_titulo);
            if (User.visible(shown) && shown.getText().toString().equals(title)) card = grid.getChildAt(i);
        }
        assertNotNull("no card shows \"" + title + "\"", card);
        User.tap(card);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNotNull("the card \"" + title + "\" opened no screen", next);
        return next;
    }

    /** Resets what buyAndOpenMenu set outside the app (the base URL and the store's purchases). */
    public static void reset() {
        System.clearProperty(AppUtils.BASE_URL_PROPERTY);
        AppUtils.init();
        BillingClient.setTestPurchases(null);
    }
}
