/*
 * Plays one ranked quiz round as a signed-in player and checks that the player then shows in the
 * ranking. The path runs from the home screen through the "Mais" menu, the quiz list and the
 * theme's dialog to the round screen. It then goes back to the quiz and on to the ranking screen.
 * User.await polls for the parts that appear later: the countdown ending, the first question and
 * the ranking's adapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the "Mais" tab a signed-in player opens the quiz, plays a ranked round of the seed theme "A arca de
 *  Noé" and then finds himself with his points in the ranking. */
@RunWith(RobolectricTestRunner.class)
public class GamePerguntasActivityTest {
    private final Locale before = Locale.getDefault();

    @Before
    public void returningPortugueseUser() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These returning-user flags let the home screen open straight to its bottom-nav menu.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        // The first argument is the name the ranking is searched for at the end of the test.
        Screens.signIn("jogador1", "Maria Souza");
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void aPlayerAppearsInTheRankingAfterARankedRound() {
        Activity home = Screens.launchHome();
        User.tap(home, R.id.more_menu);
        Screens.tapRow(Screens.list(home), home.getString(R.string.game_menu));
        Activity quiz = User.next(home);

        Screens.tapRow(quiz.<RecyclerView>findViewById(R.id.cardList), "A arca de Noé");
        User.tap(((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // "Ranking"
        Activity round = User.next(quiz);
        // The questions come only after the countdown view is hidden, so the test waits for that
        // first.
        User.await("the countdown", () -> !round.findViewById(R.id.countdownLinear).isShown());
        User.await("the first question", () -> User.withText(round.getWindow().getDecorView(), "Quantos dias e noites") != null);
        // Picks the answer row "Quarenta" and submits it with the floating button.
        Screens.tapRow(round.<RecyclerView>findViewById(R.id.cardList), "Quarenta");
        User.tap(round, R.id.fab);
        // Closing the round brings the quiz screen back to the front, where the ranking item is
        // tapped.
        round.finish();

        User.tap(quiz, R.id.item_ranking);
        Activity ranking = User.next(quiz);
        // The ranking list gets its adapter only once its data has loaded.
        User.await("the ranking", () -> ranking.<RecyclerView>findViewById(R.id.cardList).getAdapter() != null);
        Screens.scrollTo(ranking.<RecyclerView>findViewById(R.id.cardList), "jogador1"); // the name before the e-mail's @
    }
}
