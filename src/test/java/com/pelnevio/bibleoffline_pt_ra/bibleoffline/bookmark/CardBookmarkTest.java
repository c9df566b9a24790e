/*
 * Checks the bookmarks screen against the sample Bible: bookmarks are listed in Bible order, a
 * colour marker shows only its verses, and delete-all removes bookmarks and colours while keeping
 * marker names. Each test sets the default locale to pt-BR first and restores it afterwards,
 * because the verse texts asserted are Portuguese. Two helpers read rows in different ways. text
 * binds a fresh view holder straight from the adapter, off screen. shownRow scrolls as a user
 * would and reads the holder RecyclerView has laid out.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardBookmarkTest {
    /**
     * Captured when the test instance is built, before portugueseDevice runs, so restoreLocale
     * puts back the JVM default.
     */
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the bookmark_, cores_, namemarker_ and posicao keys; tests write them before the
     * screen starts so it reads them on creation.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Binding a holder directly means the row needn't be laid out or scrolled into view; the cast
     * is unchecked because getAdapter returns a wildcard adapter type.
     */
    @SuppressWarnings("unchecked")
    private static TextView text(RecyclerView list, int position, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(id);
    }

    /** The texts that the row at that position shows, scrolled to as a user does. */
    private static String shownRow(RecyclerView list, int position) {
        // Scrolling and then idling lets RecyclerView lay the row out, so
        // findViewHolderForAdapterPosition answers a holder rather than null.
        list.scrollToPosition(position);
        User.idle();
        return User.shownText(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void bookmarksShowTheirVersesInBibleOrder() {
        // Keys name book, chapter and verse; the rows come out as 1:2 (book 0) before 23:1 (book
        // 18), whatever order the file returns them in.
        prefs.edit().putBoolean("bookmark_18_23_1", true).putBoolean("bookmark_0_1_2", true).commit();
        Activity activity = PerfilFragmentTest.openProfileRow("Favoritos");   // from the profile tab
        // Opening from the profile leaves the marker selection at 0, and both bookmarks are then
        // listed.
        assertEquals(0, prefs.getInt("posicao", -1));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shownRow(list, 0).contains(" 1:2\nE a terra era sem forma e vazia"));
        assertTrue(shownRow(list, 1).contains(" 23:1\nO Senhor é o meu pastor, nada me faltará.\n"));
    }

    @Test
    public void aMarkerShowsOnlyItsVersesAndDeleteAllClearsBookmarksAndColours() {
        // Only the verse coloured "azul" matches that selection, so one row shows; the "amarelo"
        // verse and the plain bookmark are left out.
        prefs.edit().putInt("posicao", 4) // "azul" in the marker spinner
                .putString("cores_18_23_1", "azul").putString("cores_0_1_1", "amarelo")
                .putBoolean("bookmark_42_3_16", true).putString("namemarker_ff0000ff", "Promessas").commit();
        // Built directly rather than from the profile tab, so the screen reads posicao 4 exactly
        // as written.
        CardBookmark activity = Robolectric.buildActivity(CardBookmark.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(text(list, 0, R.id.title).getText().toString().endsWith(" 23:1"));

        // clickMenuItem returns true only when the activity handled the item, which here opens a
        // confirmation dialog.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.erasebookmark));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion run before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("cores_18_23_1"));
        assertFalse(prefs.contains("cores_0_1_1"));
        assertFalse(prefs.contains("bookmark_42_3_16"));
        // Delete-all removes bookmark_ and cores_ keys but leaves namemarker_ entries in place.
        assertEquals("Promessas", prefs.getString("namemarker_ff0000ff", null));
    }
}
