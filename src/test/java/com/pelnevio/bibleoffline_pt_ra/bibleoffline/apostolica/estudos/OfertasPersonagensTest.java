/*
 * Checks two list screens that work the same way: the offerings list and the characters list. They
 * share one helper that buys and unpacks the default pack, opens a menu card, taps a row and
 * returns the loaded HTML.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offerings and characters: from the Apostolica menu each list's row opens its page, read from
 *  <folder>/<id>.html of the unpacked pack. */
@RunWith(RobolectricTestRunner.class)
public class OfertasPersonagensTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    /**
     * Each call does a whole purchase and unpack, so each test stands alone. reset then clears the
     * base URL and the purchases.
     */
    private static String openRow(String card, String row) throws Exception {
        Activity list = ApoPack.openCard(ApoPack.buyAndOpenMenu(), card);
        User.tapText(list, row);
        Activity page = User.next(list);
        // If the page never loaded, the shadow returns null and reading data fails here instead of
        // at the assertion.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void offeringRowOpensItsPage() throws Exception {
        String shown = openRow("Ofertas", "Primícias");
        // Primícias is the first row, so its page is ofertas/1.html of the pack.
        assertTrue(shown, shown.contains("Oferta das primícias"));
    }

    @Test
    public void characterRowOpensItsPage() throws Exception {
        String shown = openRow("Personagens", "Adão");
        // Adão is the first row, so its page is personagens/1.html of the pack.
        assertTrue(shown, shown.contains("Adão, o primeiro homem"));
    }
}
