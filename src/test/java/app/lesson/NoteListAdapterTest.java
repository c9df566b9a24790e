/*
 * Stores a second explanation for question 1 of "aula01" in the Firebase database, then opens
 * SalPerguntasActivity as the teacher. It taps the first question's tab and waits until the pager
 * shows that page. It then scrolls the list to the new text and expects the row heading to read
 * "2ª", the explanation label and a colon. The value is written before the activity starts.
 */
package app.lesson;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalPerguntasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows of the teacher's question pages of lesson 1 (sample seed). */
@RunWith(RobolectricTestRunner.class)
public class NoteListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anExplanationIsHeadedWithItsNumber() {
        // the first question gets a second explanation, stored under its numbered key
        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
                .getReference("gep/aulas/aula01/perguntas/pergunta-01/argumentos/argumento02/script")
                .setValue("Segunda explicação");
        Activity lesson = User.start(new Intent(context, SalPerguntasActivity.class).putExtra("EXTRA_SAL_TITLE", "Aula 1")
                .putExtra("EXTRA_SAL_ITEM", "aula01").putExtra("EXTRA_SAL_PER", 2).putExtra("EXTRA_SAL_TIPO", "Professor"));
        // Tab index 2 is the third tab; the objective and introduction pages come before the first
        // question.
        User.tap(((TabLayout) lesson.findViewById(R.id.salTabs)).getTabAt(2).view);
        ViewPager pager = lesson.findViewById(R.id.salPager);
        // computeScroll moves the pager's smooth scroll along on each poll, so the target page is
        // laid out. The wait ends once a view in the pager shows the question's reference text.
        User.await("the first question's page", () -> {
            pager.computeScroll();
            return User.withText(pager, "Segundo João 3:16") != null;
        });

        TextView text = Screens.scrollTo(Screens.list(lesson), "Segunda explicação");
        // The heading is found through the text view's parent, because it is another view in the
        // same row.
        TextView heading = ((View) text.getParent()).findViewById(R.id.txPrincipal);
        // The number comes from the key "argumento02", and the label comes from the string
        // resource, so the check holds whatever the label's wording.
        assertEquals("2ª " + context.getString(R.string.sal_explicacao) + ":", heading.getText().toString());
    }
}
