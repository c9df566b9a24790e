package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import ids.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Portuguese dictionary (dicionariopt): each term lists its reference, and a tap turns the reader to it. */
@RunWith(RobolectricTestRunner.class)
public class DicionarioActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(me.zhanghai.android.materialprogressbar.R.id.title)).getText().toString();
    }

    @Test
    public void aTermOpensTheReaderAtItsVerse() {
        DicionarioActivity activity = Robolectric.buildActivity(DicionarioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(ViewIds.topicsList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertEquals(context.getResources().getStringArray(R.array.dicionariopt).length, list.getChildCount());
        assertEquals("Pastor", title(list, 2));
        assertEquals(View.GONE, activity.findViewById(ViewIds.progressBar).getVisibility());

        SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        list.getChildAt(2).findViewById(R.id.card_view).performClick(); // (Sl 23:1)
        assertEquals(23, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));

        list.getChildAt(3).findViewById(R.id.card_view).performClick(); // (Ap 22:1)
        assertEquals(22, prefs.getInt("cap", 0));
    }
}
