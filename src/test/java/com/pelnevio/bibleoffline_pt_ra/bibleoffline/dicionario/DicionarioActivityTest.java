/*
 * Checks the Portuguese dictionary screen end to end. From the home screen's "Mais" menu it opens
 * the dictionary and taps two terms in its topic list. After each tap it reads the reader position
 * written to the "Options" preferences, and after the first it also reads the reader intent that
 * was started. Only the default locale is changed globally, and it is put back after the test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Portuguese dictionary (dicionariopt), opened from the "Mais" tab; a term turns the reader to the book,
 *  chapter and verse of its reference. */
@RunWith(RobolectricTestRunner.class)
public class DicionarioActivityTest {
    /**
     * Saved before the test switches to pt-BR, so that restoreLocale can put it back.
     */
    private final Locale before = Locale.getDefault();
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void aTermOpensTheReaderAtItsBookChapterAndVerse() {
        Locale.setDefault(new Locale("pt", "BR"));
        // These returning-user flags let the home screen open straight to its bottom-nav menu
        // instead of the first-run choice.
        prefs.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity home = Screens.launchHome();
        User.tap(home, R.id.more_menu);
        Screens.tapRow(Screens.list(home), home.getString(R.string.dicionario));
        Activity dictionary = User.next(home);

        // The term "Pastor" must write book 19O, chapter 23 and verse 1 before it starts the main
        // reader.
        Screens.tapRow(dictionary.<RecyclerView>findViewById(R.id.topicsList), "Pastor");
        assertEquals("19O", prefs.getString("livro", ""));
        assertEquals(23, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));
        Intent reader = shadowOf(dictionary).getNextStartedActivity();
        assertTrue(String.valueOf(reader), reader.getComponent().getClassName().contains("YourAppMainActivity"));

        // The second term overwrites the same keys, so each tap replaces the stored place instead
        // of keeping the first one; only the book and chapter are checked here.
        Screens.tapRow(dictionary.<RecyclerView>findViewById(R.id.topicsList), "Rio da vida");
        assertEquals("66N", prefs.getString("livro", ""));
        assertEquals(22, prefs.getInt("cap", 0));
    }
}
