package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Memorise: a day's verse of verseswidget is shown; "+" masks more and more of its words. */
@RunWith(RobolectricTestRunner.class)
public class MemorizarMainActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void pickedDayShowsItsVerseAndPlusMasksWords() {
        Locale.setDefault(new Locale("pt", "BR"));
        MemorizarMainActivity activity = Robolectric.buildActivity(MemorizarMainActivity.class).setup().get();
        RecyclerView days = activity.findViewById(R.id.horizontal_recycler_view);
        days.scrollToPosition(7);
        days.measure(0, 0);
        days.layout(0, 0, 1080, 200);
        days.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.txtview).performClick(); // verseswidget[7] = 19O|23|1

        TextView verse = activity.findViewById(R.id.verseday);
        String shown = verse.getText().toString();
        assertTrue(shown, shown.contains("pastor") && !shown.contains("*"));

        activity.findViewById(R.id.fabplus).performClick();
        String masked = verse.getText().toString();
        assertTrue(masked, masked.contains("*"));
    }
}
