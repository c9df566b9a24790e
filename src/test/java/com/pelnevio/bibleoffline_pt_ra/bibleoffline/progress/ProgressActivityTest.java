package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bible.ui.AppUtils;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J24: the chapters read (readtotal_<book>) add up to the percent; the certificate needs more than 70%; reset clears them. */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static String text(ProgressActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void readChaptersMakeThePercentAndALowScoreAsksBeforeTheSampleCertificate() {
        options.edit().putInt("readtotal_01O", 50).putBoolean("read_01O_1", true).putInt("readtotal_19O", 75).putInt("modo2", 3).commit();
        ProgressActivity activity = (ProgressActivity) PerfilFragmentTest.openProfileRow("Progresso de leitura");   // J24
        assertEquals("10%", text(activity, R.id.procentagem_text));
        assertTrue(text(activity, R.id.lidos_text).startsWith("125/1189 "));

        User.tap(activity, R.id.certificado);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent certificate = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificadoActivity.class.getName(), certificate.getComponent().getClassName());
        assertFalse(certificate.getBooleanExtra("tipo", true));

        shadowOf(activity).clickMenuItem(R.id.item_progress_reset);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.contains("readtotal_01O"));
        assertFalse(options.contains("read_01O_1"));
        assertFalse(options.contains("readtotal_19O"));
        assertEquals(3, options.getInt("modo2", 0));              // other settings stay
    }

    @Test
    public void aWholeBibleReadOpensTheCertificateAtOnce() {
        SharedPreferences.Editor editor = options.edit();
        for (int i = 0; i < 66; i++)
            editor.putInt("readtotal_" + AppUtils.getBookCode(i), AppUtils.getChapterCount(AppUtils.getBookCode(i)));
        editor.commit();
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        assertEquals("100%", text(activity, R.id.procentagem_text));
        activity.findViewById(R.id.certificado).performClick();
        Intent certificate = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificadoActivity.class.getName(), certificate.getComponent().getClassName());
        assertTrue(certificate.getBooleanExtra("tipo", false));
        CertificadoActivity shown = Robolectric.buildActivity(CertificadoActivity.class, certificate).setup().get();
        assertFalse(((TextView) shown.findViewById(R.id.data)).getText().toString().isEmpty());
    }
}
