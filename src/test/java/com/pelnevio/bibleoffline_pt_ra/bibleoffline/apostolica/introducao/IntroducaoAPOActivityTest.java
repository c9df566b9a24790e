/*
 * Checks the general introduction screen in two cases. In the first, a purchase has unpacked
 * introducao.html, and the page must show that text with dark colours. In the second, no purchase
 * was made, and the screen must never load a page at all. Both cases reach the screen through
 * ApoPack.openCard.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu's "Introdução" shows introducao.html of the unpacked Apostolica pack, blank without it. */
@RunWith(RobolectricTestRunner.class)
public class IntroducaoAPOActivityTest {
    /**
     * The application context, used to reach the same Options preferences that the app reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        ApoPack.reset();
    }

    /**
     * Both tests inspect the same R.id.webView of the introduction screen.
     */
    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void packPageIsShownInDarkModeColours() throws Exception {
        // The mode is stored before the menu opens, so the introduction screen finds it when it
        // builds its page.
        context.getSharedPreferences("Options", 0).edit().putInt("modo", 1).commit();
        Activity intro = ApoPack.openCard(ApoPack.buyAndOpenMenu(), "Introdução");
        String shown = shadowOf(web(intro)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Introdução à Bíblia Apostólica"));
        // The pack's own style rule sets no colour, so the white body and h1 rule must come from
        // the style that the screen adds to the pack's HTML.
        assertTrue(shown, shown.contains("<style>body,h1{color: #ffffff;"));
        assertEquals("Introdução", intro.getTitle().toString());
    }

    @Test
    public void withoutThePackThePageStaysBlank() {
        // buyAndOpenMenu is skipped here, so the Picasso provider that it would set up is
        // registered by hand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // No zip is written and no purchase is registered, so the unpacked folder holds no
        // introducao.html.
        Activity menu = User.start(new Intent(context, ApostolicaMainActivity.class));
        Activity intro = ApoPack.openCard(menu, "Introdução");
        // Null means loadDataWithBaseURL was never called; the test expects no load at all, not an
        // empty page.
        assertNull(shadowOf(web(intro)).getLastLoadDataWithBaseURL());
    }
}
