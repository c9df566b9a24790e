/*
 * Drives the reading-progress screens under Robolectric, using the shared "Options" preferences as
 * both input and output. Each test seeds chapter totals under readtotal_ keys, or taps the
 * reader's button to create one. It then opens either the bottom-menu home or the progress screen
 * and checks the shown percent, a section's count, the certificate dialog and intent, and the
 * reset menu. Setup marks the menu choice as already made and forces pt-BR, so labels can be
 * matched by their Portuguese text; teardown puts the locale back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.ui.AppUtils;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader's button offers "Marcar como lido" on an unread chapter and shows "Lido" once marked; the progress
 *  screen (as the Perfil tab opens it) asks a reader at 70 % or less whether to see a sample certificate, not congratulating him. */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    /**
     * The application context that the launched screens also use, so values written through it are
     * the ones the activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The "Options" file is the single store the tests seed and check; every readtotal_, read_ and
     * setting key below lives there.
     */
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Before
    public void returningReader() {
        // Registers Picasso's provider so screens that load images through Picasso can be created
        // in the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Locale.setDefault(new Locale("pt", "BR"));
        // menufirst=true with escolheumenu=2 is the state EscolherVersaoActivity leaves after the
        // bottom menu is chosen, so launching home skips the chooser; commit writes synchronously
        // before any activity reads.
        options.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
    }

    /**
     * Reads a TextView's current text; a view id that is missing or is not a TextView makes the
     * test fail with an exception rather than an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theChapterButtonOffersToMarkItAndThenShowsItRead() {
        Activity home = Screens.launchHome();
        RecyclerView reader = Screens.list(home);
        // Finding the button by its unread label proves an unmarked chapter offers marking; the
        // same view is checked after the tap, so the label changes in place.
        TextView button = Screens.scrollTo(reader, "Marcar como lido");
        assertTrue(button instanceof Button);
        User.tap(button);
        assertEquals("Lido", button.getText().toString());
        // The tap raises the book's counter from the default 0 to 1.
        assertEquals(1, options.getInt("readtotal_01O", 0));
    }

    @Test
    public void readChaptersMakeThePercentAndALowScoreIsAskedWhetherToSeeTheSampleCertificate() {
        // 50 + 75 = 125 chapters out of 1189 is about 10.5 %, which the screen must show as "10%",
        // so the percent is cut down rather than rounded to 11; modo2 is an unrelated setting kept
        // to check that reset spares it.
        options.edit().putInt("readtotal_01O", 50).putBoolean("read_01O_1", true).putInt("readtotal_19O", 75).putInt("modo2", 3)
                .putInt("sort", 1).commit();   // books in alphabetical order
        Activity progress = PerfilFragmentTest.openProfileRow("Progresso de leitura");
        assertEquals("10%", text(progress, R.id.procentagem_text));
        assertTrue(text(progress, R.id.lidos_text).startsWith("125/1189 "));
        // a section row counts its own books (Gênesis to Deuteronômio), not the first five in alphabetical order
        RecyclerView rows = progress.findViewById(R.id.myList);
        View pentateuch = rows.findContainingItemView(Screens.scrollTo(rows, "Pentateuco"));
        // Only the 50 chapters stored for 01O fall in this section's 187; the 75 stored for 19O do
        // not count here, even though the list is sorted alphabetically.
        assertEquals("50/187", ((TextView) pentateuch.findViewById(R.id.completos)).getText().toString());

        // At 10 %, below the 70 % line, the certificate button asks first instead of opening the
        // certificate.
        User.tap(progress, R.id.certificado);
        String message = User.shownText(Screens.dialog().getWindow().getDecorView());
        assertFalse(message, message.contains("Parabéns"));
        assertTrue(message, message.contains(context.getString(R.string.certificado_msg)));
        User.tap(((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent certificate = shadowOf(progress).getNextStartedActivity();
        assertEquals(CertificadoActivity.class.getName(), certificate.getComponent().getClassName());
        // tipo=false marks the sample certificate; the whole-Bible test below expects true.
        assertFalse(certificate.getBooleanExtra("tipo", true));

        // Reset goes through the options menu and then a confirming dialog; idling lets the work
        // posted by the confirmation finish before the keys are checked.
        shadowOf(progress).clickMenuItem(R.id.item_progress_reset);
        ((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        User.idle();
        // Progress keys are removed outright, not set to zero, so contains() is false.
        assertFalse(options.contains("readtotal_01O"));
        assertFalse(options.contains("read_01O_1"));
        assertFalse(options.contains("readtotal_19O"));
        assertEquals(3, options.getInt("modo2", 0));              // other settings stay
    }

    @Test
    public void aWholeBibleReadOpensTheCertificateAtOnce() {
        SharedPreferences.Editor editor = options.edit();
        // Stores each of the 66 books' full chapter count, taken from AppUtils itself, so the
        // total equals the Bible's chapter count and the percent reaches 100.
        for (int i = 0; i < 66; i++)
            editor.putInt("readtotal_" + AppUtils.getBookCode(i), AppUtils.getChapterCount(AppUtils.getBookCode(i)));
        editor.commit();
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        assertEquals("100%", text(activity, R.id.procentagem_text));
        // At 100 % no dialog appears: the click starts the certificate straight away.
        activity.findViewById(R.id.certificado).performClick();
        Intent certificate = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificadoActivity.class.getName(), certificate.getComponent().getClassName());
        assertTrue(certificate.getBooleanExtra("tipo", false));
        // Builds the certificate from the captured intent to check that it fills in a date.
        CertificadoActivity shown = Robolectric.buildActivity(CertificadoActivity.class, certificate).setup().get();
        assertFalse(((TextView) shown.findViewById(R.id.data)).getText().toString().isEmpty());
    }
}
