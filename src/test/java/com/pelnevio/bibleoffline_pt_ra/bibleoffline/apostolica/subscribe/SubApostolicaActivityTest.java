package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33: the Apostolica subscription screen stays locked: subscribing and restoring find nothing bought. */
@RunWith(RobolectricTestRunner.class)
public class SubApostolicaActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void subscribeAndRestoreLeaveThePackUnpaid() {
        SubApostolicaActivity activity = Robolectric.buildActivity(SubApostolicaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btnSub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem restore = shadowOf(activity).getOptionsMenu().findItem(R.id.restore_menu);
        MenuItemCompat.getActionView(restore).findViewById(R.id.restore_mode_niv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = context.getSharedPreferences("Options", 0);
        assertFalse(prefs.getBoolean("compra_apostolica", false));
        assertNull(prefs.getString("purchaseData", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
