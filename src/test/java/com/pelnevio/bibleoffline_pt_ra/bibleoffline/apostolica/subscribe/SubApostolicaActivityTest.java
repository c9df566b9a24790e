/*
 * Checks the subscription screen reached from a dynamic link, for a returning user on a Brazilian
 * Portuguese locale. The price is awaited, then the subscribe button is tapped. The test expects
 * the failure message, no purchase flag or data in Options, and no new screen. No test purchase is
 * registered here, unlike in ApoPack.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Apostolica landing link opens the subscription, whose price shows and whose subscribe button opens the
 *  store's purchase flow, which ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubApostolicaActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same Options preferences that the screen writes to on a successful purchase; this test
     * checks that it did not.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("Options", 0);

    @Before
    public void returningUserOnAPortugueseDevice() {
        // The locale is set before any screen is created, and restoreLocale puts back the default
        // captured in the field above.
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These mark a returning user, as in the other Apostolica tests, before the link opens
        // anything.
        prefs.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void subscribingFromTheLandingLinkLeavesThePackUnpaid() {
        // The /land/ path must resolve to the subscription screen.
        Activity sub = Links.dynamic("/land/");
        assertTrue(sub instanceof SubApostolicaActivity);
        // The price can arrive after the screen starts, so the test waits until the text ends with
        // the per-month suffix from R.string.apo_mes.
        User.await("the price", () -> ((TextView) sub.findViewById(R.id.apo_price)).getText().toString()
                .endsWith(context.getString(R.string.apo_mes)));

        User.tap(sub, R.id.btnSub);
        // The purchase flow ends without payment, and the screen must then show
        // purchase_no_successful.
        User.await("unpaid message", () -> User.withText(sub.getWindow().getDecorView(),
                context.getString(R.string.purchase_no_successful)) != null);
        // With the default false, a missing key passes, and only a stored true fails.
        assertFalse(prefs.getBoolean("compra_apostolica", false));
        assertNull(prefs.getString("purchaseData", null));
        // No screen may start after an unpaid purchase.
        assertNull(shadowOf(sub).getNextStartedActivity());
    }
}
