/*
 * Checks the studies path: buy and unpack the default pack, open the list card, tap the first row,
 * and read the HTML its screen loaded.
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

/** From the Apostolica menu, "Estudos Apostólicos" lists the studies; a row opens its study, read from
 *  estudosapostolicos/<id>.html of the unpacked pack. */
@RunWith(RobolectricTestRunner.class)
public class EstudosInsideActivityTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void studyRowOpensItsStudy() throws Exception {
        Activity studies = ApoPack.openCard(ApoPack.buyAndOpenMenu(), "Estudos Apostólicos");
        // The pack has only the page estudosapostolicos/1.html and no list file, so the row label
        // A criação comes from the screen itself. The first row must map to page 1.
        User.tapText(studies, "A criação");
        Activity study = User.next(studies);
        String shown = shadowOf((WebView) study.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The page's text, Estudo: a criação, differs from the row label, so a match proves the
        // file was read.
        assertTrue(shown, shown.contains("Estudo: a criação"));
    }
}
