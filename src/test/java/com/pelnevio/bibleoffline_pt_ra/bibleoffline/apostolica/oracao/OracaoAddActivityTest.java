package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41: from the Apostolica menu, "Oração" shows a notice while the signed-in user has no prayer request; the notice
 *  opens the form, and the saved request is then listed. */
@RunWith(RobolectricTestRunner.class)
public class OracaoAddActivityTest {
    static class Marta extends FirebaseUser {
        @Override public String getUid() { return "u1"; }
        @Override public String getProviderId() { return "password"; }
        @Override public String getDisplayName() { return "Marta"; }
        @Override public String getEmail() { return "marta@example.com"; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
    }

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void emptyNoticeOpensTheFormAndTheSavedPrayerIsListed() throws Exception {
        FirebaseAuth.getInstance().updateCurrentUser(new Marta());
        Activity menu = ApoPack.buyAndOpenMenu();
        Activity prayers = ApoPack.openCard(menu, "Oração");
        User.tap(prayers, R.id.linearno);
        Activity form = User.next(prayers);
        ((EditText) form.findViewById(R.id.oracao_texto)).setText("Orem pela saúde da minha mãe.");
        User.tap(form, R.id.action_salvar_oracao);
        assertTrue(form.isFinishing());

        prayers = ApoPack.openCard(menu, "Oração");
        Activity list = prayers;
        User.await("the prayer is listed", () -> User.withText(list.getWindow().getDecorView(), "Orem pela saúde") != null);
        assertEquals(false, User.visible(prayers.findViewById(R.id.linearno)));
    }
}
