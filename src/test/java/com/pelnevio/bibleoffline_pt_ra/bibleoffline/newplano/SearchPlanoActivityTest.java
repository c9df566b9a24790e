/*
 * Goes from the plans tab's search menu item to the search screen and types a query into the
 * SearchView held in that screen's options menu. It then checks that the list shrinks and that a
 * card from the narrowed list opens the plan screen with its days.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plans tab's search narrows the catalogue by title or description; a found plan's card opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlanoActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void searchNarrowsTheCatalogueAndOpensTheFoundPlan() {
        Activity home = PlansTab.open();
        User.tap(home, R.id.menubusca);
        Activity search = User.next(home);
        assertTrue(search instanceof SearchPlanoActivity);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Six rows: the whole catalogue, before any query is typed.
        assertEquals(6, list.getAdapter().getItemCount());

        // The field is the action view of the action_search item, read from the options menu that
        // Robolectric's shadow keeps for the activity.
        SearchView field = (SearchView) MenuItemCompat.getActionView(
                shadowOf(search).getOptionsMenu().findItem(R.id.action_search));
        field.setQuery("CINCO DIAS", false);   // in the descriptions of "Fundamentos da fé" and "Oração"
        // setQuery with submit false only changes the text. The idle step comes before the count
        // so the list reflects the query.
        User.idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // The tap goes to the card view inside the row, not to the row itself.
        User.tap(PlansTab.row(list, "Fundamentos da fé").findViewById(R.id.cardView));
        Activity plan = User.next(search);
        assertTrue(plan instanceof PlanosApoActivityAnimation);
        // Five pager pages, matching the "cinco dias" in the plan's description.
        assertEquals(5, ((androidx.viewpager.widget.ViewPager) plan.findViewById(R.id.tabanim_viewpager)).getAdapter().getCount());
    }
}
