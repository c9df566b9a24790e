/*
 * Plays out a whole course on one emulated device by switching the signed-in user. The student
 * accepts the teacher's invite link, and the test writes what the server would add: her entry in
 * the teacher's list and 14 closed lessons. The teacher joins by the qualified link, opens Ana's
 * lessons and turns on lesson 1 and the certificate. The student answers the first question, the
 * teacher sees that answer, and the student's certificate shows both names. The same Options file
 * serves both "phones", so phoneOf clears the course flags before each change of user.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;


import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SAL course between a teacher and the student he invited, each joining by the app's links: the teacher
 *  switches lesson 1 on and the student gets it; the student's answer reaches the teacher; the student's
 *  certificate names the teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SalListaAlunosTest {
    /**
     * The application's context, shared by all the activities the test starts.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Locale before = Locale.getDefault();
    /**
     * The course's gep tree, used to seed the student's entry and lessons the way the server
     * would.
     */
    private final DatabaseReference gep = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
            .getReference("").child("gep");
    /**
     * Row titles read from resources in setup, so they match whatever the lesson lists show.
     */
    private String lesson1, certificate;

    @Before
    public void returningPortugueseUsers() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Marks the menu choice as made, so links open the home screen without the chooser.
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        lesson1 = context.getResources().getStringArray(R.array.sal_titulos)[0];
        certificate = context.getString(R.string.sal_certificado);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** Opens the app's link and accepts its invitation; returns the screen the acceptance opens. */
    private static Activity accept(String link) {
        // The inner link is Uri.encode'd so its own ? and = survive as the value of the outer link
        // parameter.
        Activity home = Screens.openLink("https://bible.page.link/?link=" + android.net.Uri.encode(link));
        // Accepts the invite dialog that opening the link shows; the next started activity is the
        // screen returned.
        User.tap(((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        return User.next(home);
    }

    /** The teacher, on his own phone, joins by his link and opens his list of students. */
    private Activity teachersStudents() {
        phoneOf("prof1", "Pastor João");
        // The codsal=qualificado link puts the signed-in user in the teacher's room, whose menu
        // has the Alunos row.
        Activity room = accept("https://bible-app.example/?codsal=qualificado");
        Screens.tapRow(room.findViewById(R.id.salMenuList), "Alunos");
        return User.next(room);
    }

    private static Activity lessonsOfAna(Activity students) {
        // Signs the teacher back in, because studentsLessons signs in Ana between the teacher's
        // visits to the same screens.
        Screens.signIn("prof1", "Pastor João");
        Screens.tapRow(students.findViewById(R.id.recyclerView), "Ana");
        return User.next(students);
    }

    /** Another person's phone: signed in as that person, with none of the course flags of the other one. */
    private void phoneOf(String uid, String name) {
        // Removes only the five course flags and keys, so the previous user's role does not carry
        // over; the menu settings stay.
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().remove("sal_aluno").remove("sal_aluno_key")
                .remove("sal_professor").remove("sal_professor_key").remove("salqualificado").commit();
        Screens.signIn(uid, name);
    }

    private static void switchOn(Activity lessons, String title) {
        TextView row = Screens.scrollTo(lessons.findViewById(R.id.recyclerView), title);
        // The switch is a sibling of the title, found through the row's parent.
        android.widget.Switch sw = ((View) row.getParent()).findViewById(R.id.task_switch);
        assertTrue(User.visible(sw));
        sw.performClick(); // a switch toggles without a click listener, so performClick answers false
        // Lets the write the switch starts finish before its state is checked.
        User.idle();
        assertTrue(sw.isChecked());
    }

    private static Activity studentsLessons() {
        Screens.signIn("a1", "Ana");
        // tipo "Aluno" opens the lesson list in the student's view.
        return User.start(new Intent(RuntimeEnvironment.getApplication(), SalAulasActivity.class).putExtra("tipo", "Aluno"));
    }

    @Test
    public void theTeacherOpensALessonTheStudentAnswersItAndGetsACertificateNamingTheTeacher() {
        phoneOf("a1", "Ana");
        accept("https://bible-app.example/?invitedby=prof1");
        // What the course server does once a student joins: he goes on his teacher's list, with 14 closed lessons.
        Map<String, Object> ana = new HashMap<>();
        ana.put("displayName", "Ana");
        gep.child("users").child("prof1").child("listaalunos").child("a1").setValue(ana);
        // Keys are aula01 to aula14, from %02d padding; every lesson starts closed, so only the
        // switches below open any.
        for (int i = 1; i <= 14; i++) gep.child("tarefas").child("a1").child(String.format("aula%02d", i)).child("ativo").setValue(false);

        Activity students = teachersStudents();
        Activity teacher = lessonsOfAna(students);
        switchOn(teacher, lesson1);
        // The certificate has its own switch in the same list and has to be turned on too before
        // the student can open it.
        switchOn(teacher, certificate);

        Activity lessons = studentsLessons();
        Screens.tapRow(lessons.findViewById(R.id.recyclerView), lesson1);
        Activity lesson = User.next(lessons);
        // The tab label is the question word followed by " 1"; frames then advance the pager so
        // the page shows.
        User.tapText(lesson, context.getString(R.string.sal_pergunta) + " 1");
        Screens.frames(lesson);
        // The answer box sits in the same row as the passage text, which is found by waiting for
        // it.
        EditText answer = ((View) Screens.awaitText(lesson, "Segundo João 3:16").getParent()).findViewById(R.id.verTextEdit);
        assertTrue(User.visible(answer));
        answer.setText("O seu Filho unigênito");
        // IME_ACTION_DONE is what submits the answer, so no button is tapped.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Activity teacherAgain = lessonsOfAna(students);
        Screens.tapRow(teacherAgain.findViewById(R.id.recyclerView), lesson1);
        Activity answers = User.next(teacherAgain);
        // Waits until the student's exact answer text shows on the teacher's answers screen.
        Screens.awaitText(answers, "O seu Filho unigênito");

        Activity lessonsAgain = studentsLessons();
        Screens.tapRow(lessonsAgain.findViewById(R.id.recyclerView), certificate);
        Activity shown = User.next(lessonsAgain);
        // Confirms the certificate's dialog before its name fields are read.
        User.tap(((AlertDialog) Screens.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Ana", ((TextView) shown.findViewById(R.id.nome)).getText().toString());
        assertEquals("Pastor João", ((TextView) shown.findViewById(R.id.professor)).getText().toString());
    }
}
