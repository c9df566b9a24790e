package com.pelnevio.cyrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cyrinex.CyrinexFragment;
import com.pelnevio.bibleoffline_pt_mulher.R;

import ids.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hymnal over the sample "hc" book: the title list picks a hymn, the hymn screen shows its lyrics. */
@RunWith(RobolectricTestRunner.class)
public class CyrinexTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void harpaCrista() {
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putString("hino", "hc").commit();
    }

    @Test
    public void aTitleInTheListOpensThatHymn() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CyrinexFragment.Companion.newInstance(1)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.myList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertTrue(list.getChildCount() >= 2);
        list.getChildAt(1).performClick();
        assertEquals(2, context.getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("hinoid", 0));
        assertEquals(CyrinexMainActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private static String allText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void theChosenHymnShowsItsLyrics() {
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putInt("hinoid", 1).commit();
        CyrinexMainActivity activity = Robolectric.buildActivity(CyrinexMainActivity.class).setup().get();
        String lyrics = allText(activity.findViewById(ViewIds.hymnLayout));
        assertTrue(lyrics, lyrics.contains("O Senhor é o meu pastor, nada me faltará."));
    }
}
