package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.squareup.picasso.PicassoProvider;

import ids.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29, J31, J32: the billing stand-in answers unpaid, so pressing "buy" buys nothing and the compra_* flags stay false. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private <T extends Activity> T buy(Class<T> screen, int buttonId) {
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();          // billing connection set up, product query answered
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();          // purchase flow answered
        return activity;
    }

    @Test
    public void nivLiveStaysUnpaidAndItsDownloadListStaysClosed() {
        NivLiveBuyActivity activity = buy(NivLiveBuyActivity.class, R.id.buy_button);
        activity.findViewById(R.id.buy_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.getBoolean("compra_niv", false));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nivLiveAlreadyBoughtGoesStraightToTheAudioList() {
        options.edit().putBoolean("compra_niv", true).commit();
        NivLiveBuyActivity activity = Robolectric.buildActivity(NivLiveBuyActivity.class).setup().get();
        assertEquals(NivLiveListDownload.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mensagemStaysUnpaid() {
        buy(BuyMsgActivity.class, ViewIds.buyFab).findViewById(ViewIds.buyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.getBoolean("compra_msg", false));
    }

    @Test
    public void removeAdsStaysUnpaid() {
        buy(RemoveAdsActivity.class, ViewIds.buyButton).findViewById(ViewIds.buyLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.getBoolean("compra_noads", false));
    }
}
