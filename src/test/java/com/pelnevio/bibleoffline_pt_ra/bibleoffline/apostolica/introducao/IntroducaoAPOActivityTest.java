package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J36: the general introduction shows introducao.html of the unpacked Apostolica pack, blank without it. */
@RunWith(RobolectricTestRunner.class)
public class IntroducaoAPOActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WebView web(IntroducaoAPOActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void packPageIsShownInDarkModeColours() throws Exception {
        File folder = new File(context.getFilesDir(), "unzipFolder/files/introducao");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "introducao.html"))) {
            out.write("<html><style>p{}</style><p>Introdução à Bíblia Apostólica</p></html>".getBytes(StandardCharsets.UTF_8));
        }
        context.getSharedPreferences("Options", 0).edit().putInt("modo", 1).commit();

        IntroducaoAPOActivity activity = Robolectric.buildActivity(IntroducaoAPOActivity.class).setup().get();
        String shown = shadowOf(web(activity)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Introdução à Bíblia Apostólica"));
        assertTrue(shown, shown.contains("<style>body,h1{color: #ffffff;"));
        assertEquals("Introdução", activity.getTitle().toString());
    }

    @Test
    public void withoutThePackThePageStaysBlank() {
        IntroducaoAPOActivity activity = Robolectric.buildActivity(IntroducaoAPOActivity.class).setup().get();
        assertNull(shadowOf(web(activity)).getLastLoadDataWithBaseURL());
    }
}
