package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J41: a prayer request is saved under oracao/<uid>; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class OracaoAddActivityTest {
    static class User extends FirebaseUser {
        @Override public String getUid() { return "u1"; }
        @Override public String getProviderId() { return "password"; }
        @Override public String getDisplayName() { return "Marta"; }
        @Override public String getEmail() { return "marta@example.com"; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
    }

    private static DataSnapshot prayers() {
        final DataSnapshot[] value = {null};
        FirebaseDatabase.getInstance().getReference().child("oracao").child("u1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot s) { value[0] = s; }
                    @Override public void onCancelled(DatabaseError e) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void aWrittenPrayerIsStoredAndAnEmptyOneIsNot() {
        FirebaseAuth.getInstance().updateCurrentUser(new User());
        OracaoAddActivity activity = Robolectric.buildActivity(OracaoAddActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_salvar_oracao);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prayers().exists());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.oracao_texto)).setText("Orem pela saúde da minha mãe.");
        shadowOf(activity).clickMenuItem(R.id.action_salvar_oracao);
        shadowOf(Looper.getMainLooper()).idle();
        DataSnapshot stored = prayers();
        List<DataSnapshot> keys = new java.util.ArrayList<>();
        for (DataSnapshot key : stored.getChildren()) keys.add(key);
        assertEquals(1, keys.size());
        String saved = String.valueOf(keys.get(0).getValue());
        assertTrue(saved, saved.contains("Orem pela saúde da minha mãe.") && saved.contains("marta@example.com"));
        assertTrue(activity.isFinishing());
    }
}
