package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J26: a lesson's passage button opens the reader on that book and chapter of the sample Bible. */
@RunWith(RobolectricTestRunner.class)
public class TextoBiblicoActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent audio = new Intent(context, AudioPlaybackService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(audio.getComponent(),
                Robolectric.buildService(AudioPlaybackService.class, audio).create().get().onBind(audio));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** The passage as the lesson rows send it (NoteListAdapter): book, chapter, verse or "first-last". */
    private static String passage(String book, String chapter, String verses) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextoBiblicoActivity.class)
                .putExtra("bibleoffline.sal.LIVRO", book)
                .putExtra("bibleoffline.sal.CAP", chapter)
                .putExtra("bibleoffline.sal.VER", verses);
        TextoBiblicoActivity activity = Robolectric.buildActivity(TextoBiblicoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        collect(activity.findViewById(R.id.versesRecyclerView), shown);
        return shown.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void showsThePassagesChapter() {
        String john = passage("04N", "3", "1-2");
        assertTrue(john, john.contains("Porque Deus amou o mundo"));
        assertFalse(john, john.contains("No princípio"));

        String psalm = passage("19O", "23", "1");
        assertTrue(psalm, psalm.contains("O Senhor é o meu pastor, nada me faltará."));
        assertFalse(psalm, psalm.contains("Porque Deus amou"));
    }
}
