package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J35: the book list opens a book's introduction, read from capitulos/<book>.html of the pack. */
@RunWith(RobolectricTestRunner.class)
public class IntroCapituloAPOActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bookOpensItsIntroduction() throws Exception {
        IntroCapituloAPOMainActivity list = Robolectric.buildActivity(IntroCapituloAPOMainActivity.class).setup().get();
        RecyclerView books = list.findViewById(R.id.temasList);
        books.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 1080, 1920);
        books.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IntroCapituloAPOActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("01O", opened.getStringExtra("livro"));

        File folder = new File(context.getFilesDir(), "unzipFolder/files/capitulos");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "01O.html"))) {
            out.write("<html><style>p{}</style><p>Introdução a Gênesis</p></html>".getBytes(StandardCharsets.UTF_8));
        }
        IntroCapituloAPOActivity intro = Robolectric.buildActivity(IntroCapituloAPOActivity.class, opened).setup().get();
        WebView web = intro.findViewById(R.id.webView);
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Introdução a Gênesis"));
        assertTrue(intro.getTitle().toString(), intro.getTitle().toString().endsWith(" - Gênesis"));
    }
}
