/*
 * Exercises CertificadoSal when a signed-in teacher opens it for one student, passing tipo=false,
 * the student's name and the student's database key. The screen first shows a dialog prefilled
 * with the student's and the teacher's names and a baptism switch. Flipping the switch writes
 * batizado at once under gep/users/<teacher>/listaalunos/<student>. Confirming the dialog fills
 * the certificate's name, teacher and date fields.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import static org.junit.Assert.assertTrue;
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

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SAL certificate as the teacher makes it for a student (the student's own copy: SalListaAlunosTest). */
@RunWith(RobolectricTestRunner.class)
public class CertificadoSalTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root of the course database, set in setUp; tests build child paths from it.
     */
    private DatabaseReference db;



    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // An empty path gives the database root, under which the app keeps its gep tree.
        db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("");
    }

    /**
     * Starts the certificate through create to resume with its three extras, then drains the main
     * looper so the names dialog and any posted callbacks are in place before the test looks.
     */
    private CertificadoSal open(boolean tipo, String nomeAluno, String userkey) {
        Intent intent = new Intent(context, CertificadoSal.class).putExtra("tipo", tipo)
                .putExtra("nomeAluno", nomeAluno).putExtra("userkey", userkey);
        CertificadoSal activity = Robolectric.buildActivity(CertificadoSal.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherCertifiesHisStudentAndMarksTheBaptism() {
        Screens.signIn("prof1", "Pastor João");
        CertificadoSal activity = open(false, "Ana", "a1");
        // The dialog the activity shows on start; its fields come from the extras and the
        // signed-in user.
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ana", ((EditText) names.findViewById(R.id.input)).getText().toString());
        // The teacher's field takes the signed-in display name given to signIn above.
        assertEquals("Pastor João", ((EditText) names.findViewById(R.id.input2)).getText().toString());
        Switch baptised = names.findViewById(R.id.switchbatizmo);
        assertEquals(View.VISIBLE, baptised.getVisibility());
        baptised.setChecked(true);
        // The switch writes on change, before OK is pressed, to the student's entry in this
        // teacher's list.
        assertEquals(Boolean.TRUE, Screens.read(db.child("gep").child("users").child("prof1")
                .child("listaalunos").child("a1").child("batizado")));

        names.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's confirm work run so the certificate views are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ana", text(activity, R.id.nome));
        assertEquals("Pastor João", text(activity, R.id.professor));
        // Only the year is checked, computed now, so the test does not depend on the date's exact
        // format.
        assertTrue(text(activity, R.id.data).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }
}
