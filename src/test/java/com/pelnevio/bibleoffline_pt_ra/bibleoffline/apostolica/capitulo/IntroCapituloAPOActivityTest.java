/*
 * Drives the book-introduction path through ApoPack from start to finish. The test buys and
 * unpacks the default pack, opens the list card, taps the Gênesis row, and then reads what the
 * next screen passed to its WebView. After each test, reset removes the base URL and the store
 * purchases that buyAndOpenMenu set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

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

/** From the Apostolica menu, "Introdução aos livros" lists the books; a book's row opens its introduction,
 *  read from capitulos/<book>.html of the unpacked pack. */
@RunWith(RobolectricTestRunner.class)
public class IntroCapituloAPOActivityTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void bookRowOpensItsIntroduction() throws Exception {
        Activity books = ApoPack.openCard(ApoPack.buyAndOpenMenu(), "Introdução aos livros");
        User.tapText(books, "Gênesis");
        Activity intro = User.next(books);
        // The shadow keeps the last HTML given to loadDataWithBaseURL, so the test can read the
        // page without rendering it.
        String shown = shadowOf((WebView) intro.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Introdução a Gênesis"));
        // Only the suffix is checked, so the test allows any screen name before the separator.
        assertTrue(intro.getTitle().toString(), intro.getTitle().toString().endsWith(" - Gênesis"));
    }
}
