/*
 * Drives the memorise screen through its UI under Robolectric with a Brazilian Portuguese default
 * locale. It opens My plans, taps its third card, then taps the eighth day in the horizontal day
 * list, and checks the verse text before and after the plus button. The test changes the JVM-wide
 * default locale, so the field and the @After method put the old one back for later tests in the
 * same run.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import android.app.Activity;
import android.content.Intent;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Memorise: a day's verse of verseswidget is shown; "+" masks more and more of its words. */
@RunWith(RobolectricTestRunner.class)
public class MemorizarMainActivityTest {
    /**
     * Captured when JUnit builds the test instance, before the test body switches the default to
     * pt-BR.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void pickedDayShowsItsVerseAndPlusMasksWords() {
        // The word the test expects ("pastor") is Portuguese, so the locale has to be set before
        // the first activity starts.
        Locale.setDefault(new Locale("pt", "BR"));
        // My plans (which nothing in the app opens) -> its memorise card
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity plans = User.start(new Intent(RuntimeEnvironment.getApplication(), MeusPlanosActivity.class));
        RecyclerView cards = plans.findViewById(R.id.my_recycler_view);
        // Position 2 is the memorise card. Scrolling and then idling lets the RecyclerView lay
        // that row out, so findViewHolderForAdapterPosition has a holder to return.
        cards.scrollToPosition(2);
        User.idle();
        User.tap(cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view));
        Activity activity = User.next(plans);
        RecyclerView days = activity.findViewById(R.id.horizontal_recycler_view);
        days.scrollToPosition(7);
        User.idle();
        User.tap(days.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.txtview)); // verseswidget[7] = 19O|23|1

        TextView verse = activity.findViewById(R.id.verseday);
        String shown = verse.getText().toString();
        // Before any tap the verse is whole: it holds a known word and no mask character. The
        // message argument prints the actual text if the check fails.
        assertTrue(shown, shown.contains("pastor") && !shown.contains("*"));

        // One press must produce at least one asterisk; the test does not fix how many words are
        // masked.
        User.tap(activity, R.id.fabplus);
        String masked = verse.getText().toString();
        assertTrue(masked, masked.contains("*"));
    }
}
