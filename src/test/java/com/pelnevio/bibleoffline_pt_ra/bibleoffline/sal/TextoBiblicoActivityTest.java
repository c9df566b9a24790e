package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.ReaderTest;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A lesson (SAL → Aulas → Aula 1) shows its tabs and pages; the first question's passage button opens the passage reader, which shows the passage, marks a verse and plays the chapter. */
@RunWith(RobolectricTestRunner.class)
public class TextoBiblicoActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void theLessonsPassageButtonOpensThePassage() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        ReaderTest.downloaded("acf/mp3/43N_3.mp3");
        Robolectric.setupContentProvider(PicassoProvider.class);
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).putString("versaob", "acf").commit();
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

        // Pergunta 1 lists its passage as a button; it opens the passage reader on that chapter.
        User.tap(tabs.getTabAt(2).view);
        // the pager slides to the tab in the frames a device draws
        User.await("the first question's page", () -> {
            pager.computeScroll();
            return User.withText(pager, "Segundo João 3:16") != null;
        });
        Button passage = passageButton(pager, "3:16");
        assertEquals("João 3:16", passage.getText().toString());
        User.tap(passage);
        Activity reader = User.next(lesson);
        assertTrue(reader instanceof TextoBiblicoActivity);
        User.await("the passage's verses", () -> User.withText(reader.findViewById(R.id.versesRecyclerView),
                "Porque Deus amou o mundo de tal maneira") != null);
        // the requested verse, João 3:16, is marked with the bar at its side
        RecyclerView verses = reader.findViewById(R.id.versesRecyclerView);
        User.await("the requested verse shows its marker bar", () -> {
            View text = User.withText(verses, "Porque Deus amou o mundo de tal maneira");
            return text != null && User.visible(verses.findContainingItemView(text).findViewById(R.id.audioBar));
        });
        // a tapped verse is selected: the colour panel shows, a colour is kept, a second tap clears the selection
        View panel = reader.findViewById(R.id.hscrollcores);
        User.tapText(reader, "Porque Deus amou o mundo de tal maneira");
        assertTrue("the verse's colour panel does not show", User.visible(panel));
        RecyclerView colours = reader.findViewById(R.id.markerColorList);
        User.tap(colours.getChildAt(0).findViewById(R.id.coreItem)); // the first marker, yellow
        assertEquals("amarelo", RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getString("cores_42_3_2", null));
        User.tapText(reader, "Porque Deus amou o mundo de tal maneira");
        assertTrue(User.visible(panel));
        User.tapText(reader, "Porque Deus amou o mundo de tal maneira");
        assertFalse("a second tap keeps the verse selected", User.visible(panel));

        // the chapter's audio, downloaded before, plays in the lesson reader's own bar
        User.tap(reader, R.id.fabvol);
        User.play(30_000);
        User.await("the lesson reader's audio bar shows", () -> User.visible(reader.findViewById(R.id.audioPlayerLayout)));
        ReaderTest.assertAudioBarFollowsPlayback(reader.findViewById(R.id.seekBar), reader.findViewById(R.id.currentTime));
        ReaderTest.assertRecreatedWithNoPlaybackUpdatesLeft(reader, 50);
    }

    /** The passage button of the page the user sees, scrolling its list down to it as a user does. */
    private static Button passageButton(ViewPager pager, String text) {
        RecyclerView list = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (User.visible(pager.getChildAt(i))) list = pager.getChildAt(i).findViewById(R.id.recyclerView);
        RecyclerView shown = list;
        User.await("the question's rows", () -> shown != null && shown.getAdapter() != null);
        for (int p = 0; p < shown.getAdapter().getItemCount(); p++) {
            shown.scrollToPosition(p);
            User.idle();
            for (int i = 0; i < shown.getChildCount(); i++) {
                View b = shown.getChildAt(i).findViewById(R.id.btAcao);
                if (b instanceof Button && User.visible(b) && ((Button) b).getText().toString().contains(text)) return (Button) b;
            }
        }
        throw new AssertionError("no passage button \"" + text + "\" on the shown page");
    }
}
