/*
 * Checks the static AppUtils tables under Robolectric, with the application as Context. It covers
 * conversion between book codes and 0-based indexes, the book name arrays per Bible version,
 * chapter counts, the purchase check for content, and the mapping of theme modes to styles and
 * text colours. Only the purchase test touches shared state, the "Options" preferences, and it
 * clears them first.
 */
package app.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookCodesIndexesAndNamesMeetAtTheEndsOfBothTestaments() {
        // The four codes are the first and last books of each testament. The index is the number
        // in the code minus one, so "39O" gives 38 and "40N" gives 39, and each pair is checked in
        // both directions.
        String[] codes = {"01O", "39O", "40N", "66N"};
        int[] indexes = {0, 38, 39, 65};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(indexes[i], AppUtils.getBookIndex(codes[i]));
            assertEquals(codes[i], AppUtils.getBookCode(indexes[i]));
        }
        // "acf" gives the Portuguese names and "kjv_apocrypha" the English ones. Both arrays hold
        // 66 entries in getBookIndex order, so pt[65] is "Apocalipse" and en[65] is "Revelation".
        String[] pt = AppUtils.getBookNames("acf", context);
        String[] en = AppUtils.getBookNames("kjv_apocrypha", context);
        assertEquals(66, pt.length);
        assertEquals(66, en.length);
        assertEquals("Gênesis", pt[AppUtils.getBookIndex("01O")]);
        assertEquals("Malaquias", pt[AppUtils.getBookIndex("39O")]);
        assertEquals("Mateus", pt[AppUtils.getBookIndex("40N")]);
        assertEquals("Apocalipse", pt[AppUtils.getBookIndex("66N")]);
        assertEquals("Revelation", en[AppUtils.getBookIndex("66N")]);
        // links and push extras name a book by code or by its 1-based number
        assertEquals("66N", AppUtils.bookNameFromPath("66"));
        // A bare number gets the testament letter added, so "66" gives "66N". A lower-case letter
        // is upper-cased, so "43n" gives "43N".
        assertEquals("43N", AppUtils.bookNameFromPath("43n"));
    }

    @Test
    public void chapterCountsAreThoseOfThe66Books() {
        assertEquals(50, AppUtils.getChapterCount("01O"));
        assertEquals(150, AppUtils.getChapterCount("19O"));
        assertEquals(4, AppUtils.getChapterCount("39O"));
        assertEquals(28, AppUtils.getChapterCount("40N"));
        assertEquals(22, AppUtils.getChapterCount("66N"));
        // New Testament codes go on from the Old: 39N and 67N name no book
        assertEquals(0, AppUtils.getChapterCount("39N"));
        assertEquals(0, AppUtils.getChapterCount("67N"));
        int total = 0;
        // Summing the counts over indexes 0 to 65, through getBookCode, checks every entry of the
        // table against the total of 1189 chapters.
        for (int i = 0; i < 66; i++) total += AppUtils.getChapterCount(AppUtils.getBookCode(i));
        assertEquals(1189, total);
    }

    @Test
    public void paidContentOpensOnlyWithTheStoredPurchase() {
        SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Clearing first stops a purchase stored by an earlier test from opening content. A
        // missing key reads as false, and a null flag is refused as well.
        prefs.edit().clear().commit();
        assertFalse(AppUtils.canOpenContent("01O", prefs.getBoolean("compra_apostolica", false)));
        assertFalse(AppUtils.canOpenContent("01O", null));
        prefs.edit().putBoolean("compra_apostolica", true).commit();
        assertTrue(AppUtils.canOpenContent("01O", prefs.getBoolean("compra_apostolica", false)));
        assertTrue(AppUtils.canOpenContent("66N", prefs.getBoolean("compra_apostolica", false)));
    }

    @Test
    public void themeModeGivesItsStyle() {
        // The first argument picks the style family: mode 1 gives Noturno, 2 gives Azul, 15 gives
        // Preto and 0 gives the plain AppTheme. The boolean picks the variant: false gives the
        // NoActionBar style, and true gives the style without that suffix.
        assertEquals(R.style.AppTheme_Noturno_NoActionBar, AppUtils.themeForMode(1, false));
        assertEquals(R.style.AppTheme_Noturno, AppUtils.themeForMode(1, true));
        assertEquals(R.style.AppTheme_Azul_NoActionBar, AppUtils.themeForMode(2, false));
        assertEquals(R.style.AppTheme_Preto, AppUtils.themeForMode(15, true));
        assertNotEquals(AppUtils.getTextColor(context, 0), AppUtils.getTextColor(context, 15));
        assertNotEquals(AppUtils.themeForMode(2, true), AppUtils.themeForMode(3, true));
        assertEquals(R.style.AppTheme_NoActionBar, AppUtils.themeForMode(0, false));
        // Mode 0 is not counted as a light theme while mode 1 is, and their text colours differ,
        // just as modes 0 and 15 differ.
        assertFalse(AppUtils.lightTema(0));
        assertTrue(AppUtils.lightTema(1));
        assertNotEquals(AppUtils.getTextColor(context, 0), AppUtils.getTextColor(context, 1));
    }
}
