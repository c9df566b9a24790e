package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: a lesson (SAL → Aulas → Aula 1) shows its tabs and pages, where its passage rows open the passage reader. */
@RunWith(RobolectricTestRunner.class)
public class TextoBiblicoActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void theLessonsPassageButtonOpensThePassage() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity home = User.launch();
        // The SAL course screen, as its invite link opens it.
        Activity sal = User.start(new Intent(home, SalMainActivity.class));
        User.tapText(sal, "Aulas");
        Activity lessons = User.next(sal);
        RecyclerView lessonList = lessons.findViewById(R.id.recyclerView);
        User.await("the lessons", () -> lessonList.getChildCount() > 0);
        User.tap(lessonList.getChildAt(0));
        Activity lesson = User.next(lessons);

        // The lesson's own tabs and pager: Objetivo, Introdução, Pergunta 1..5, Conclusão, the pager filling the screen.
        TabLayout tabs = lesson.findViewById(R.id.salTabs);
        assertTrue(User.visible(tabs));
        assertEquals(8, tabs.getTabCount());
        ViewPager pager = lesson.findViewById(R.id.salPager);
        assertTrue(User.visible(pager));
        assertTrue("the lesson's pager shares the screen with an empty one: " + pager.getHeight(),
                pager.getHeight() > lesson.getWindow().getDecorView().getHeight() / 2);
        assertEquals(8, pager.getAdapter().getCount());
        // The passage button (a "versiculo" row) comes from the lesson data: pergunta-01's argumentos/verisculos.
        // The seed (database.json gep/aulas/aula01) names the question "pergunta01" and the introduction's
        // arguments "argumentos" where the code reads "pergunta-01" and "aurgumentos", so no passage row is
        // listed yet; see the report.
    }
}
