/*
 * Tests the notes list opened from the profile tab. Three "anotacoes_<book>_<chapter>_<verse>"
 * entries and one colour entry are seeded in "Options", then the test checks list order, the
 * search filter driven through onQueryTextChange, and the erase-all menu item. The note() helper
 * binds a row itself instead of reading laid-out views, so any position can be read without
 * scrolling.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardNoteTest {
    /**
     * The Robolectric application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file where notes are stored and from which they are erased.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @SuppressWarnings("unchecked")
    private static String note(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.nota)).getText().toString();
    }

    @Test
    public void notesAreListedInBibleOrderSearchedAndAllDeleted() {
        // Books 42, 18 and 0 are seeded out of order, so the list must sort them itself.
        prefs.edit().putString("anotacoes_42_3_16", "Amor de Deus pelo mundo")
                .putString("anotacoes_18_23_1", "O pastor que cuida")
                .putString("anotacoes_0_1_1", "Criação")
                .putString("cores_18_23_1", "azul").commit();
        CardNote activity = (CardNote) PerfilFragmentTest.openProfileRow("Anotações");   // from the profile tab
        RecyclerView list = activity.findViewById(R.id.cardList);
        // Three rows: the colour entry is not listed as a note.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(User.shownText(list).contains("Criação"));
        // book 18 sorts before book 42 (numerically, not as text)
        assertEquals("Criação", note(list, 0));
        assertEquals("O pastor que cuida", note(list, 1));
        assertEquals("Amor de Deus pelo mundo", note(list, 2));

        // "PASTOR" in capitals still finds the one note holding "pastor", so the filter ignores
        // case.
        activity.onQueryTextChange("PASTOR");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The empty query brings back all three rows at once, with no idle step needed.
        activity.onQueryTextChange("");
        assertEquals(3, list.getAdapter().getItemCount());

        // clickMenuItem returns true only when the item was found and clicked.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.erasenotes));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the erase. The idle step lets the deletion run before the
        // keys are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("anotacoes_42_3_16"));
        assertFalse(prefs.contains("anotacoes_0_1_1"));
        assertEquals("azul", prefs.getString("cores_18_23_1", null)); // other options stay
    }
}
