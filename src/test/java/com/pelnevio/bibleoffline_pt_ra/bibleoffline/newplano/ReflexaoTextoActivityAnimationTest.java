package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45: an offline plan opens on today's day, lists the day's chapters, and a ticked chapter is stored. */
@RunWith(RobolectricTestRunner.class)
public class ReflexaoTextoActivityAnimationTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        prefs = context.getSharedPreferences("Options", 0);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private ReflexaoTextoActivityAnimation open(String cod) {
        Intent intent = new Intent(context, ReflexaoTextoActivityAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, cod)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, "A Bíblia em um ano");
        ReflexaoTextoActivityAnimation activity =
                Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static CheckBox firstChapter(ReflexaoTextoActivityAnimation activity, int day) {
        ViewPager pager = activity.findViewById(R.id.tabanim_viewpager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, day);
        RecyclerView list = page.getView().findViewById(R.id.myList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0).findViewById(R.id.checkBox);
    }

    @Test
    public void firstOpenStartsTodayAndATickedChapterIsStored() {
        ReflexaoTextoActivityAnimation activity = open("all365day");
        assertTrue(prefs.contains("all365day_date"));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.tabanim_viewpager)).getCurrentItem());

        CheckBox genesis1 = firstChapter(activity, 0);
        assertFalse(genesis1.isChecked());
        genesis1.performClick();
        assertTrue(prefs.getBoolean("all365day_0_0", false));
        genesis1.performClick();
        assertFalse(prefs.getBoolean("all365day_0_0", true));
    }

    @Test
    public void aPlanStartedTwoDaysAgoOpensOnItsThirdDay() {
        prefs.edit().putLong("all365day_date", System.currentTimeMillis() - 2 * DAY).commit();
        ReflexaoTextoActivityAnimation activity = open("all365day");
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.tabanim_viewpager)).getCurrentItem());
        assertEquals(2, activity.getCURRENT_TAB());
    }
}
