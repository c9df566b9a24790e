/*
 * Checks the "Caminho" certificate screen in its two roles, with a signed-in user and the Realtime
 * Database set up through Screens. The tipo, nomeAluno and userkey extras choose the role. false
 * with a student's name and key opens the mentor's copy; true with empty strings opens the
 * student's own. On opening, the screen shows a name dialog. In the mentor's copy its baptism
 * switch writes batizado under cp/users/<mentor>/listaalunos/<student>. The student's copy hides
 * that switch and the optional text, and takes the teacher's name from the gep records.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho;

import static org.junit.Assert.assertEquals;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;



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
    /**
     * Root reference of the database, set again in setUp before each test.
     */
    private DatabaseReference db;


    @Before
    public void setUp() {
        // Registers Picasso's content provider before any screen is started.
        Robolectric.setupContentProvider(PicassoProvider.class);
        db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("");
    }

    /**
     * setup runs the activity through create, start and resume; idling lets the name dialog appear
     * before callers fetch it.
     */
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
        // The signed-in display name is what the mentor's copy shows as the teacher.
        Screens.signIn("m1", "Irmã Rute");
        CaminhoCertificadoActivity activity = open(false, "Davi", "s1");
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Davi", ((EditText) names.findViewById(R.id.input)).getText().toString());
        Switch baptised = names.findViewById(R.id.switchbatizmo);
        baptised.setChecked(true);
        // Checking the switch writes the flag at once, before the dialog is confirmed.
        assertEquals(Boolean.TRUE, Screens.read(db.child("cp").child("users").child("m1").child("listaalunos").child("s1").child("batizado")));

        // Confirming the dialog fills the certificate's name and teacher fields.
        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Davi", text(activity, R.id.nome));
        assertEquals("Irmã Rute", text(activity, R.id.professor));
    }

    @Test
    public void studentsOwnCertificateCarriesHisNameWithoutTheMentorFields() {
        Screens.signIn("s1", "Davi");
        // referred_by links the student to the mentor, whose questionnaire name becomes the
        // teacher shown.
        db.child("gep").child("users").child("s1").child("referred_by").setValue("m1");
        db.child("gep").child("users").child("m1").child("questionario").child("nome").setValue("Irmã Rute");
        CaminhoCertificadoActivity activity = open(true, "", "");
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        // The student's copy hides both the baptism switch and the optional text.
        assertEquals(View.GONE, names.findViewById(R.id.switchbatizmo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.optionalText).getVisibility());
        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Davi", text(activity, R.id.nome));
        assertEquals("Irmã Rute", text(activity, R.id.professor));
    }
}
