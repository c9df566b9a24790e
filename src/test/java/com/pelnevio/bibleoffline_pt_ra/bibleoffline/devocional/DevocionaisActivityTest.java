/*
 * Opens the devotionals catalogue from the "Mais" tab and checks that each of its three seed cards
 * routes to its own screen. Before each test the locale is pt-BR, Picasso's provider is
 * registered, and the returning-user flags are written. The locale is restored after. Lumo starts
 * ProfetizandoMainActivity with tipo "lumo", and Talmidim starts an activity for a result.
 * "Versículo do dia" opens VerseDayActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The devotionals catalogue of the remote-config seed (devocionaislista), opened from the "Mais" tab: one card
 *  per kind the cards route, each opening its own screen. */
@RunWith(RobolectricTestRunner.class)
public class DevocionaisActivityTest {
    /**
     * Captured before returningUser changes the default, so restoreLocale can put it back.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Before
    public void returningUser() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The same returning-user flags PerfilFragmentTest.homeTab writes, so the launcher lands
        // on the bottom-nav home.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
    }

    /**
     * Package-visible so other tests in this package can reach the catalogue the same way.
     */
    static Activity openCatalogue() {
        Activity home = Screens.launchHome();
        User.tap(home, R.id.more_menu);
        Screens.tapRow(Screens.list(home), home.getString(R.string.more_devocionais));
        return User.next(home);
    }

    @Test
    public void theSeedCatalogueListsEachKindAndATapOpensIt() {
        Activity catalogue = openCatalogue();
        // The seed catalogue holds exactly three cards.
        assertEquals(3, catalogue.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());

        Screens.tapRow(catalogue.<RecyclerView>findViewById(R.id.recyclerView), "Lumo");
        Intent lumo = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(ProfetizandoMainActivity.class.getName(), lumo.getComponent().getClassName());
        assertEquals("lumo", lumo.getStringExtra("tipo"));

        Screens.tapRow(catalogue.<RecyclerView>findViewById(R.id.recyclerView), "Talmidim");
        // This card starts its screen for a result, so it is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        ShadowActivity.IntentForResult signIn = shadowOf(catalogue).getNextStartedActivityForResult();
        assertEquals(201, signIn.requestCode);

        Screens.tapRow(catalogue.<RecyclerView>findViewById(R.id.recyclerView), "Versículo do dia");
        // User.next answers the activity the catalogue started, already running.
        assertTrue(User.next(catalogue) instanceof VerseDayActivity);
    }
}
