/*
 * Checks the routing of every Apostolica menu card after a purchase has unpacked the default pack.
 * For most cards, tapCard only returns the started intent, and the test compares its target class
 * without building the screen. Planos is opened in full, because the test must see the home screen
 * select the plans tab. reset clears the base URL and purchases after the test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise.RPraiseMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After an Apostolica purchase unpacked the pack, each card of the Apostolica menu opens the screen its label
 *  names; "Planos" opens the plans tab of the home. */
@RunWith(RobolectricTestRunner.class)
public class ApostolicaMainActivityTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void eachCardOpensTheScreenItNames() throws Exception {
        // These values mark a returning user, as the other tests name them. The Bíblia and Planos
        // cards lead to the home screen, so the values are stored before anything opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity menu = ApoPack.buyAndOpenMenu();
        // Each pair gives a card's title and the class its intent must target. Two titles,
        // Introdução and Introdução aos livros, differ only by a suffix, and tapCard needs an
        // exact title match to tell them apart.
        String[][] cards = {
                {"Bíblia", YourAppMainActivity.class.getName()},
                {"Introdução", IntroducaoAPOActivity.class.getName()},
                {"Introdução aos livros", IntroCapituloAPOMainActivity.class.getName()},
                {"Estudos Apostólicos", EstudosMainActivity.class.getName()},
                {"Dicionário", DicionarioMainActivity.class.getName()},
                {"Ofertas", OfertasMainActivity.class.getName()},
                {"Personagens", PersonagensMainActivity.class.getName()},
                {"Oração", OracaoAPOActivity.class.getName()},
                {"Renascer Praise", RPraiseMainActivity.class.getName()},
        };
        for (String[] card : cards) {
            // The card's title is the failure message, so a failing row names the card that routed
            // wrong.
            assertEquals(card[0], card[1], ApoPack.tapCard(menu, card[0]).getComponent().getClassName());
        }

        // openCard starts the intent, so the home screen's own state can be inspected.
        Activity home = ApoPack.openCard(menu, "Planos");
        assertEquals(YourAppMainActivity.class, home.getClass());
        BottomNavigationView tabs = home.findViewById(R.id.nav_view);
        // The test waits because the tab can be selected after the home screen has started.
        User.await("the plans tab is selected", () -> tabs.getSelectedItemId() == R.id.plano_menu);
    }
}
