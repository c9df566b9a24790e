package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import java.time.Duration;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home (bottom navigation) opens on the Bible reader, which shows the stored chapter of the sample Bible. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static String shownText(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
    }

    private static String readerText(String book, int chapter) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 2)
                .putString("livro", book).putInt("cap", chapter).commit();
        Intent audio = new Intent(app, AudioPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(audio.getComponent(),
                Robolectric.buildService(AudioPlaybackService.class, audio).create().get().onBind(audio));
        YourAppMainActivity home = Robolectric.buildActivity(YourAppMainActivity.class,
                new Intent(app, YourAppMainActivity.class)).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list = home.findViewById(R.id.verseList);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) break;
            Thread.sleep(20);
        }
        assertTrue("the reader shows no verses", list != null && list.getChildCount() > 0);
        return shownText(list);
    }

    @Test
    public void homeShowsTheStoredChapterOfTheSampleBible() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        String text = readerText("19O", 23);
        assertTrue(text, text.contains("O Senhor é o meu pastor, nada me faltará."));
        assertTrue(text, text.contains("Refrigera a minha alma"));
        assertTrue(text, !text.contains("No princípio"));
    }
}
