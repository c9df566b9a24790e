/*
 * Robolectric tests for the highlight screen, opened with two marked verses of chapter 23. A
 * colour choice is written to the "Options" preferences as one cores_18_23_<verse> entry for each
 * marked verse. Tapping a spinner row stores a preset colour name and closes the screen. Choosing
 * a colour on the wheel and then pressing save first asks for a marker name. It then stores the
 * colour as hex, the name under namemarker_<hex>, and the hex in the coresCustom set. Saving while
 * the wheel is still on white is refused.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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
public class CoresNewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private CoresNew open() {
        // as the reader sends two marked verses of Salmos 23
        Intent intent = new Intent(context, CoresNew.class)
                .putExtra("livrod", "19O").putExtra("capd", 23).putExtra("radif", new int[]{0, 1})
                .putExtra("versiculoArray", new String[]{"1", "2"})
                .putExtra("textoArray", new String[]{"O Senhor é o meu pastor", "Deitar-me faz em verdes pastos"})
                .putExtra("bibleoffline.sal.BOL", true);
        // setup() brings the activity to resumed, so the spinner, the colour wheel and the save
        // menu item are ready for use.
        return Robolectric.buildActivity(CoresNew.class, intent).setup().get();
    }

    @Test
    public void pickingAMarkerColoursEveryMarkedVerse() {
        CoresNew activity = open();
        // The header has to end with the chapter and the span from the first to the last marked
        // verse.
        assertTrue(((TextView) activity.findViewById(R.id.verseReference)).getText().toString().endsWith(" 23:1-2"));
        Spinner spinner = activity.findViewById(R.id.colorSpinner);
        // Builds the real spinner row for position 4 so the listener gets the same view a tap
        // would pass.
        View row = spinner.getAdapter().getView(4, null, spinner);
        activity.onItemSelected(spinner, row, 4, 0); // the adapter's row tap for "azul"
        // One selection writes the same value for both marked verses, 1 and 2.
        assertEquals("azul", prefs.getString("cores_18_23_1", null));
        assertEquals("azul", prefs.getString("cores_18_23_2", null));
        // A preset pick closes the screen without asking for a name.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whiteIsRefusedAndAPickedColourIsSavedAsANamedMarker() {
        CoresNew activity = open();
        shadowOf(activity).clickMenuItem(R.id.save); // the picker starts on white
        // With white still picked, save shows no dialog and stores nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.contains("cores_18_23_1"));

        View picker = activity.findViewById(R.id.colorPicker);
        float x = picker.getWidth() - 1, y = picker.getHeight() / 2f; // the red edge of the wheel
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched, at the wheel's right edge. The hex stored later shows
        // that this alone changes the picked colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.categoryEditText)).setText("Promessas");
        // Confirming the name dialog does the writes; the looper is then drained so any posted
        // work finishes first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String hex = prefs.getString("cores_18_23_2", null);
        // The colour must be eight hex digits starting with ff, that is an ARGB value with full
        // alpha.
        assertTrue(hex, hex.startsWith("ff") && hex.length() == 8);
        assertEquals(hex, prefs.getString("cores_18_23_1", null));
        // The marker name is keyed by that same hex, so the saved colour and its name stay linked.
        assertEquals("Promessas", prefs.getString("namemarker_" + hex, null));
        assertTrue(prefs.getStringSet("coresCustom", null).contains(hex));
    }
}
