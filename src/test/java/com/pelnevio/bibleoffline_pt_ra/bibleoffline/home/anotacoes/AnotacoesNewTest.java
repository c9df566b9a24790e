/*
 * Robolectric tests for the note editor that the reader opens for a marked verse range. open()
 * builds the Intent the reader would send: the book, chapter and range, the verse text to display,
 * and the reader's place in the bibleoffline.sal.* extras. The tests then type in the note field,
 * press save or go through the discard dialog, and check the "Options" preferences and the Intent
 * started to go back. Notes are stored under anotacoes_<book>_<chapter>_<verse>. As the assertions
 * show, book 19O appears as 18 in that key, and only the first verse of the range is used.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnotacoesNewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private AnotacoesNew open() {
        // as the reader sends it: Salmos 23, verses 1-3 marked, the verse text to show
        Intent intent = new Intent(context, AnotacoesNew.class)
                .putExtra("livrod", "19O").putExtra("capd", 23).putExtra("verd", "1-3")
                .putExtra("shareText", "O Senhor é o meu pastor").putExtra("shareText1", "1-3")
                .putExtra("bibleoffline.sal.BOL", true).putExtra("bibleoffline.sal.LIVRO", "19O")
                .putExtra("bibleoffline.sal.CAP", "23").putExtra("bibleoffline.sal.VER", "1");
        // setup() runs create, start and resume, so the views and the options menu exist before
        // the tests click them.
        return Robolectric.buildActivity(AnotacoesNew.class, intent).setup().get();
    }

    @Test
    public void savingWritesTheNoteUnderTheFirstVerseOfTheRange() {
        AnotacoesNew activity = open();
        assertEquals("O Senhor é o meu pastor", ((TextView) activity.findViewById(R.id.verse_text)).getText().toString());
        ((EditText) activity.findViewById(R.id.input_name)).setText("Confiança no cuidado de Deus");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save));
        // The note for range 1-3 lands only under verse 1 of chapter 23.
        assertEquals("Confiança no cuidado de Deus", prefs.getString("anotacoes_18_23_1", null));
        // Saving also writes the reader's stored verse; nothing set it before, so a read with no
        // write would give the 0 default.
        assertEquals(1, prefs.getInt("ver", 0));
        activity.onBackPressed(); // an unmarked verse still returns to the reader's place
        assertEquals("19O", shadowOf(activity).getNextStartedActivity().getStringExtra("bibleoffline.sal.LIVRO"));
    }

    @Test
    public void emptyNoteIsNotSavedAndDeleteRemovesTheNote() {
        // A note and a highlight are stored for the same verse first. This lets the test show that
        // an empty save keeps the old note and that delete removes the note alone.
        prefs.edit().putString("anotacoes_18_23_1", "antiga").putString("cores_18_23_1", "azul").commit();
        AnotacoesNew activity = open();
        ((EditText) activity.findViewById(R.id.input_name)).setText("");
        shadowOf(activity).clickMenuItem(R.id.save);
        // The empty save left the earlier note unchanged.
        assertEquals("antiga", prefs.getString("anotacoes_18_23_1", null));

        activity.findViewById(R.id.discard_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the dialog's click posted to the main looper before the preferences and
        // the started Intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("anotacoes_18_23_1"));
        assertEquals("azul", prefs.getString("cores_18_23_1", null)); // the highlight stays
        // back to the Bible reader at the place it came from
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals("23", back.getStringExtra("bibleoffline.sal.CAP"));
        // After deleting, the editor finishes as well as starting the reader.
        assertTrue(activity.isFinishing());
    }
}
