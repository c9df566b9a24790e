/*
 * Walks the plans tab as a returning user who has started two plans. It checks the catalogue
 * cards, opens the Apostólicos category, switches to the second tab, checks the started plans and
 * their progress, and then opens one of them. The state is seeded in the Options preferences
 * before PlansTab.open launches the app. That call also sets the pt-BR locale, which the @After
 * method restores.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plans tab lists every kind of plan, a category card shows its plans, and the "my plans" tab shows
 *  each started plan with its percentage read. */
@RunWith(RobolectricTestRunner.class)
public class PlanosNewFragmentNewHOMETest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void catalogueCategoriesAndMyPlansShow() {
        // a returning user who started the offline plan (7 days) and read its first day, and an Apostolica plan
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putLong("all365day_date", System.currentTimeMillis()).putBoolean("all365day_0_0", true)
                .putLong("apo_oracao_date", System.currentTimeMillis()).commit();
        // open() runs after the seeding, so the home is built with both plans already started.
        Activity home = PlansTab.open();
        for (String plan : new String[] {"A Bíblia em um ano", "A Bíblia inteira", "Fundamentos da fé", "Esperança"})
            assertTrue(plan, User.visible(PlansTab.planCard(home, plan)));

        RecyclerView categories = home.findViewById(R.id.recCategorias);
        View apostolica = PlansTab.row(categories, "Planos Apostólicos");
        ((View) categories.getParent().getParent()).scrollTo(0, categories.getTop());
        // The scroll of the outer page, the category list's grandparent, brings the card on screen
        // before the tap; idling lets the scroll take effect.
        User.idle();
        User.tap(apostolica.findViewById(R.id.card_view));
        assertEquals("Planos Apostólicos", ((TextView) home.findViewById(R.id.section_label3)).getText().toString());
        RecyclerView chosen = home.findViewById(R.id.recCategoriasSel);
        // The Apostólicos category holds two plans, one of them "Vida de oração".
        assertEquals(2, chosen.getAdapter().getItemCount());
        assertTrue(User.visible(PlansTab.row(chosen, "Vida de oração")));

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        User.tap(tabs.getTabAt(1).view);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        RecyclerView mine = home.findViewById(R.id.recMyPlanos);
        // Two started plans: the seeded all365day and apo_oracao, each of which has a "_date" key.
        assertEquals(2, mine.getAdapter().getItemCount());
        View card = PlansTab.row(mine, "A Bíblia em um ano");
        assertTrue(User.visible(card));
        ProgressBar progress = card.findViewById(R.id.progressBar);
        assertFalse(progress.isIndeterminate());
        // One of seven days read gives 1/7 = 0.142..., shown as 14 both as the bar's progress and
        // in the percentage label.
        assertEquals(14, progress.getProgress());
        assertEquals("14%", ((TextView) card.findViewById(R.id.string_descricao)).getText().toString());

        User.tap(PlansTab.row(mine, "Vida de oração"));
        Activity plan = User.next(home);
        // The started Apostólica plan opens its own screen type, titled with the plan's name.
        assertTrue(plan instanceof PlanosApoActivityAnimation);
        assertEquals("Vida de oração", ((TextView) plan.findViewById(R.id.string_titulo)).getText().toString());
    }
}
