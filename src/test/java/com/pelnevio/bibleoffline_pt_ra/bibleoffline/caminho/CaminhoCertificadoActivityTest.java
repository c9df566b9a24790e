package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import ids.ViewIds;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "Caminho" certificate: the mentor's copy records the baptism under cp/, the student's hides it. */
@RunWith(RobolectricTestRunner.class)
public class CaminhoCertificadoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseReference db;

    static class User extends FirebaseUser {
        private final String uid, name;
        User(String uid, String name) { this.uid = uid; this.name = name; }
        @Override public String getUid() { return uid; }
        @Override public String getProviderId() { return "password"; }
        @Override public String getDisplayName() { return name; }
        @Override public String getEmail() { return uid + "@example.com"; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("");
    }

    private CaminhoCertificadoActivity open(boolean tipo, String nomeAluno, String userkey) {
        Intent intent = new Intent(context, CaminhoCertificadoActivity.class).putExtra("tipo", tipo)
                .putExtra("nomeAluno", nomeAluno).putExtra("userkey", userkey);
        CaminhoCertificadoActivity activity =
                Robolectric.buildActivity(CaminhoCertificadoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mentorCertifiesTheStudentAndRecordsTheBaptismInTheCourse() {
        FirebaseAuth.getInstance().updateCurrentUser(new User("m1", "Irmã Rute"));
        CaminhoCertificadoActivity activity = open(false, "Davi", "s1");
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Davi", ((EditText) names.findViewById(R.id.input)).getText().toString());
        Switch baptised = names.findViewById(R.id.switchbatizmo);
        baptised.setChecked(true);
        final Object[] value = {null};
        db.child("cp").child("users").child("m1").child("listaalunos").child("s1").child("batizado")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
                    @Override public void onCancelled(DatabaseError e) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, value[0]);

        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Davi", text(activity, R.id.nome));
        assertEquals("Irmã Rute", text(activity, R.id.professor));
    }

    @Test
    public void studentsOwnCertificateCarriesHisNameWithoutTheMentorFields() {
        FirebaseAuth.getInstance().updateCurrentUser(new User("s1", "Davi"));
        db.child("gep").child("users").child("s1").child("referred_by").setValue("m1");
        db.child("gep").child("users").child("m1").child("questionario").child("nome").setValue("Irmã Rute");
        CaminhoCertificadoActivity activity = open(true, "", "");
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, names.findViewById(R.id.switchbatizmo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.optionalText).getVisibility());
        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Davi", text(activity, R.id.nome));
        assertEquals("Irmã Rute", text(activity, R.id.professor));
    }
}
