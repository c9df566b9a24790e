/*
 * Checks the prayer path for a signed-in user, in order: sign in, buy and open the menu, open the
 * prayer card, open the form from the empty notice, save, then open the card again. A fresh list
 * screen must then show the saved text and hide the notice.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import static org.junit.Assert.assertEquals;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the Apostolica menu, "Oração" shows a notice while the signed-in user has no prayer request; the notice
 *  opens the form, and the saved request is then listed. */
@RunWith(RobolectricTestRunner.class)
public class OracaoAddActivityTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void emptyNoticeOpensTheFormAndTheSavedPrayerIsListed() throws Exception {
        // The sign-in comes first, because the class comment ties the list to the signed-in user.
        Screens.signIn("u1", "Marta");
        Activity menu = ApoPack.buyAndOpenMenu();
        Activity prayers = ApoPack.openCard(menu, "Oração");
        // The linearno view is the notice shown while the user has no request; tapping it starts
        // the form.
        User.tap(prayers, R.id.linearno);
        Activity form = User.next(prayers);
        ((EditText) form.findViewById(R.id.oracao_texto)).setText("Orem pela saúde da minha mãe.");
        User.tap(form, R.id.action_salvar_oracao);
        // Saving closes the form, so the test checks that it is finishing.
        assertTrue(form.isFinishing());

        // A new list screen is started from the same menu, so the list is loaded again and now
        // includes the saved request.
        prayers = ApoPack.openCard(menu, "Oração");
        // prayers is reassigned above, so the lambda needs this copy that is never changed.
        Activity list = prayers;
        // The test waits because the list can fill after the screen has started.
        User.await("the prayer is listed", () -> User.withText(list.getWindow().getDecorView(), "Orem pela saúde") != null);
        assertEquals(false, User.visible(prayers.findViewById(R.id.linearno)));
    }
}
