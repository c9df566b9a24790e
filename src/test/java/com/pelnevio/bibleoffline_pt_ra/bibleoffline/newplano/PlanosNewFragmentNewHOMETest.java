package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J43: the plans tab lists the catalogue from Remote Config, opens an online plan, and shows the started ones. */
@RunWith(RobolectricTestRunner.class)
public class PlanosNewFragmentNewHOMETest {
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

    private AppCompatActivity host() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PlanosNewFragmentNewHOME()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(AppCompatActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The row as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.string_titulo)).getText().toString();
    }

    @Test
    public void catalogueListsEveryPlanAndACardOpensTheOnlinePlan() {
        AppCompatActivity activity = host();
        RecyclerView all = list(activity, R.id.recTodos);
        assertEquals(2, all.getAdapter().getItemCount());
        assertEquals("Esperança", title(all, 0));
        assertEquals("Oração", title(all, 1));

        row(all, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoasVindasAnimation.class.getName(), started.getComponent().getClassName());
        assertEquals("internet_oracao", started.getStringExtra(ReflexaoTextoActivityAnimation.ARG_PLAN));
    }

    @Test
    public void myPlansHoldsOnlyTheStartedPlans() {
        context.getSharedPreferences("Options", 0).edit()
                .putLong("internet_esperanca_date", System.currentTimeMillis()).commit();
        AppCompatActivity activity = host();
        RecyclerView mine = list(activity, R.id.recMyPlanos);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals("Esperança", title(mine, 0));
    }
}
