/*
 * Checks that the purchase screen and the restore screen, each built and set up on its own, finish
 * with a cancelled result, show the same toast and leave the ad-free flag unset. Both tests share
 * one assertion helper, so a change in how either screen gives up shows in both.
 */
package com.pelnevio.bibleoffline_pt_ra.android.bill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The legacy no-ads purchase and its restore: without the store nothing is bought or restored. */
@RunWith(RobolectricTestRunner.class)
public class PurchasePassportActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper first, so work the screen posted during setup has run before its
     * finishing state, result and toast are read.
     */
    private void assertLeftUnpaid(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("Sorry buying the item is not available at this current time", ShadowToast.getTextOfLatestToast());
        // The flag is read with false as the default, so both a missing key and a stored false
        // pass.
        assertFalse(context.getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
    }

    @Test
    public void purchaseEndsCancelledAndAdsStay() {
        assertLeftUnpaid(Robolectric.buildActivity(PurchasePassportActivity.class).setup().get());
    }

    @Test
    public void restoreEndsCancelledAndAdsStay() {
        assertLeftUnpaid(Robolectric.buildActivity(RestorePurchaseActivity.class).setup().get());
    }
}
