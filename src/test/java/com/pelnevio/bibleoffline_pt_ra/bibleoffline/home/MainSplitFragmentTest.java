package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/** With split on, the reader shows the stored chapter in the main version and in the second (second.split). */
@RunWith(RobolectricTestRunner.class)
public class MainSplitFragmentTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static boolean hasSplit(androidx.fragment.app.FragmentManager fm) {
        for (androidx.fragment.app.Fragment f : fm.getFragments())
            if (f instanceof MainSplitFragment || hasSplit(f.getChildFragmentManager())) return true;
        return false;
    }

    @Test
    public void splitReadingShowsBothVersionsSideBySide() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        Application app = RuntimeEnvironment.getApplication();
        File split = new File(app.getFilesDir().getParentFile(), "databases/second.split");
        split.getParentFile().mkdirs();
        try (InputStream in = new GZIPInputStream(app.getAssets().open("kjv_apocrypha.jpg"));
             OutputStream out = new FileOutputStream(split)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 2)
                .putBoolean("split", true).putString("versaosplitCOD", "kjv_apocrypha").putString("versaosplitNAME", "KJV")
                .putString("livro", "19O").putInt("cap", 23).commit();
        Intent audio = new Intent(app, AudioPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(audio.getComponent(),
                Robolectric.buildService(AudioPlaybackService.class, audio).create().get().onBind(audio));
        YourAppMainActivity home = Robolectric.buildActivity(YourAppMainActivity.class,
                new Intent(app, YourAppMainActivity.class)).setup().get();
        String text = "";
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StringBuilder sb = new StringBuilder();
            collect(home.getWindow().getDecorView(), sb);
            text = sb.toString();
            if (text.contains("meu pastor") && text.contains("my shepherd")) break;
            Thread.sleep(20);
        }
        assertTrue(hasSplit(home.getSupportFragmentManager()));
        assertTrue(text, text.contains("O Senhor é o meu pastor"));
        assertTrue(text, text.contains("The LORD is my shepherd"));
    }
}
