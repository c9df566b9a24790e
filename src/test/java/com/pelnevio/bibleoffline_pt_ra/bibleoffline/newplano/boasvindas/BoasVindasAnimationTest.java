package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J47: an online plan reads today's lines from Firestore and stores a ticked line. */
@RunWith(RobolectricTestRunner.class)
public class BoasVindasAnimationTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void firstDayListsItsLinesFromFirestoreAndATickIsStored() {
        Intent intent = new Intent(context, BoasVindasAnimation.class)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID, "internet_esperanca")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE, "Esperança")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, "7");
        BoasVindasAnimation activity = Robolectric.buildActivity(BoasVindasAnimation.class, intent).setup().get();
        settle();
        SharedPreferences prefs = context.getSharedPreferences("Options", 0);
        assertTrue(prefs.contains("internet_esperanca_date"));

        ViewPager pager = activity.findViewById(R.id.tabanim_viewpager);
        assertEquals(7, pager.getAdapter().getCount());
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = page.getView().findViewById(R.id.myList);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(2, adapter.getItemCount());

        RecyclerView.ViewHolder reading = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(reading, 1);
        View row = reading.itemView;
        CheckBox tick = row.findViewById(R.id.checkBox);
        tick.performClick();
        assertTrue(prefs.getBoolean("internet_esperanca_0_1", false));
    }
}
