package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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

/** J44: typing in the plan search narrows the catalogue by title or description; a result opens its plan. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlanoActivityTest {
    private final Locale before = Locale.getDefault();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void searchNarrowsTheCatalogueAndOpensTheFoundPlan() {
        SearchPlanoActivity activity = Robolectric.buildActivity(SearchPlanoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
        search.setQuery("APRENDER A ORAR", false);   // only in the description of "Oração"
        assertEquals(1, list.getAdapter().getItemCount());

        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.cardView).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoasVindasAnimation.class.getName(), started.getComponent().getClassName());
        assertEquals("internet_oracao", started.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_KEY));

        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
