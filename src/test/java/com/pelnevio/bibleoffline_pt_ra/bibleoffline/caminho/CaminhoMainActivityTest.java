/*
 * Checks that the "Caminho" course opens a lesson only once the one before it is answered. Before
 * each test the locale is pt-BR, a student is signed in, and aula00 and aula01 are marked active
 * under cp/tarefas for that student. The test first taps lesson 2 and expects nothing to start. It
 * then opens lesson 1, answers question 3 and closes the lesson. Back on the course list, lesson 2
 * now starts CaminhoPerguntasActivity with aula02. A fixed screen size is configured through the
 * qualifiers.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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
import org.robolectric.annotation.Config;

/** The "Caminho" course (its screen's own intent; nothing in the app links to it): answering the last question
 *  of lesson 1, from the seed lesson, unlocks lesson 2 in the course list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CaminhoMainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Restored in restoreLocale, since the test changes the JVM default.
     */
    private final Locale before = Locale.getDefault();

    @Before
    public void portugueseStudent() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        Screens.signIn("s1", "Davi");
        // The course server opens the introduction and lesson 1 for a new student.
        DatabaseReference tasks = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
                .getReference("").child("cp").child("tarefas").child("s1");
        // Only these two lessons are active, so lesson 2 starts out closed.
        tasks.child("aula00").child("ativo").setValue(true);
        tasks.child("aula01").child("ativo").setValue(true);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void answeringLessonOneUnlocksLessonTwo() {
        // Index 1 is lesson 1 and index 2 is lesson 2, matching aula01 and aula02.
        String[] titles = context.getResources().getStringArray(R.array.cp_titulos);
        Activity course = User.start(new Intent(context, CaminhoMainActivity.class));
        Screens.tapRow(course.findViewById(R.id.gep_recycler_view), titles[2]);
        // A closed lesson's row starts no activity.
        assertNull("lesson 2 is still closed", shadowOf(course).getNextStartedActivity());

        Screens.tapRow(course.findViewById(R.id.gep_recycler_view), titles[1]);
        Activity lesson = User.next(course);
        // Question labels are the sal_pergunta string followed by the question number.
        User.tapText(lesson, context.getString(R.string.sal_pergunta) + " 3");
        Screens.frames(lesson);
        // The answer field sits in the same parent view as the question text, so it is looked up
        // from there.
        EditText answer = ((View) Screens.awaitText(lesson, "Como você pode mostrar o amor de Deus").getParent())
                .findViewById(R.id.answerInput);
        assertTrue(User.visible(answer));
        answer.setText("Visitando um amigo doente");
        // The IME "done" action submits the answer.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Finishing and idling resumes the course list, which then reflects the answered lesson.
        lesson.finish();
        User.idle();

        Screens.tapRow(course.findViewById(R.id.gep_recycler_view), titles[2]);
        Intent second = shadowOf(course).getNextStartedActivity();
        assertEquals(CaminhoPerguntasActivity.class.getName(), second.getComponent().getClassName());
        // The started lesson carries its key in EXTRA_SAL_ITEM.
        assertEquals("aula02", second.getStringExtra("EXTRA_SAL_ITEM"));
    }
}
