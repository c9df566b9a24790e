package app.lesson;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalPerguntasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher's pages of lesson 1 (sample seed), one tab each: objective, introduction, two questions, conclusion. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPageLeftBehindNoLongerFollowsTheLesson() {
        Activity lesson = User.start(new Intent(context, SalPerguntasActivity.class).putExtra("EXTRA_SAL_TITLE", "Aula 1")
                .putExtra("EXTRA_SAL_ITEM", "aula01").putExtra("EXTRA_SAL_PER", 2).putExtra("EXTRA_SAL_TIPO", "Professor"));
        // the first page, the objective, as the lesson shows it
        QuestionsFragment objective = (QuestionsFragment) ((FragmentActivity) lesson).getSupportFragmentManager().getFragments().get(0);
        String shown = "Conhecer o amor de Deus revelado em Jesus Cristo.";
        assertEquals(shown, objective.getItems().get(0).getObjetivo());

        // the user moves on to the conclusion, and the objective's page is let go
        User.tap(((TabLayout) lesson.findViewById(R.id.salTabs)).getTabAt(4).view);
        ViewPager pager = lesson.findViewById(R.id.salPager);
        User.await("the pager slides to the conclusion", () -> {
            pager.computeScroll();
            return objective.getView() == null;
        });
        FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("gep/aulas/aula01/objetivo")
                .setValue("Outro objetivo");
        User.idle();
        // the page that was let go no longer follows the lesson's data
        assertEquals(shown, objective.getItems().get(0).getObjetivo());
    }
}
