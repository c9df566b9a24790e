/*
 * Fills in the SAL teacher form through its list rows, the way a user does. choose taps a question
 * row and then an answer in the dialog it opens; type taps a field row, enters text in the
 * dialog's edit box and presses OK. Sending before anything is filled starts no screen. After the
 * terms, five answers, a phone number and a birth date, sending sets sal_professor, writes
 * professor=true and the teacher's name under gep/users/<uid>, and opens SalMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SAL teacher form: sent unfilled it stores nothing; filled in through its rows it registers the teacher
 *  in the course database and opens the teacher's room. */
@RunWith(RobolectricTestRunner.class)
public class SalFormActivityTest {
    /**
     * The form's list; it is set inside the test before choose or type are called, since both read
     * it.
     */
    private RecyclerView form;

    private void choose(String question, String answer) {
        Screens.tapRow(form, question);
        Screens.tapInDialog(answer);
    }

    private void type(String field, String text) {
        Screens.tapRow(form, field);
        // The field's dialog, whose edit box has the platform's android.R.id.edit id.
        AlertDialog d = (AlertDialog) Screens.dialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        User.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void aFilledFormRegistersTheTeacher() {
        Screens.signIn("prof9", "Marta Lima");
        Activity activity = User.start(new Intent(RuntimeEnvironment.getApplication(), SalFormActivity.class));
        form = Screens.list(activity);

        Screens.tapRow(form, "Enviar");
        // Null means the first, empty send started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Screens.tapRow(form, "Li e aceito os termos");
        choose("Qual é a sua religião?", "Evangélica");
        choose("Há quanto tempo?", "Mais de 5 anos");
        choose("Você participa de uma igreja?", "Sim");
        choose("A sua igreja está na lista?", "Sim");
        choose("Deseja ajudar a evangelizar?", "Sim");
        type("Telefone", "11 99999-0000");
        Screens.tapRow(form, "Data de nascimento");
        AlertDialog date = (AlertDialog) Screens.dialog();
        // DatePicker months are 0-based, so 1990, 2, 5 is 5 March 1990, which the preference keeps
        // as "5-3-1990".
        findPicker(date.getWindow().getDecorView()).updateDate(1990, 2, 5);
        User.tap(date.getButton(AlertDialog.BUTTON_POSITIVE));
        Screens.tapRow(form, "Enviar");

        // The local flag is checked first, then the database entries written under the signed-in
        // uid.
        assertTrue(activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("sal_professor", false));
        DatabaseReference me = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
                .child("gep").child("users").child("prof9");
        assertEquals(Boolean.TRUE, Screens.read(me.child("professor")));
        // The name comes from the signed-in account, "Marta Lima", since no row asks for it.
        assertEquals("Marta Lima", Screens.read(me.child("questionario").child("nome")));
        assertEquals(SalMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search of the dialog's view tree in child order; returns the first DatePicker
     * met, or null when there is none.
     */
    private static DatePicker findPicker(android.view.View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                DatePicker p = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }
}
