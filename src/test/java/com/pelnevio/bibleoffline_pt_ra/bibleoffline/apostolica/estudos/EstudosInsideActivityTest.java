package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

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

/** J37: the studies list opens a study, read from estudosapostolicos/<n>.html of the pack. */
@RunWith(RobolectricTestRunner.class)
public class EstudosInsideActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void studyOpensFromTheList() throws Exception {
        EstudosMainActivity list = Robolectric.buildActivity(EstudosMainActivity.class).setup().get();
        RecyclerView studies = list.findViewById(R.id.temasList);
        studies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        studies.layout(0, 0, 1080, 1920);
        assertEquals(context.getResources().getStringArray(R.array.estudos_apostolicos).length,
                studies.getAdapter().getItemCount());
        studies.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EstudosInsideActivity.class.getName(), opened.getComponent().getClassName());

        File folder = new File(context.getFilesDir(), "unzipFolder/files/estudosapostolicos");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, opened.getStringExtra("item") + ".html"))) {
            out.write("<html><style>p{}</style><p>O Bom Pastor</p></html>".getBytes(StandardCharsets.UTF_8));
        }
        EstudosInsideActivity study = Robolectric.buildActivity(EstudosInsideActivity.class, opened).setup().get();
        WebView web = study.findViewById(R.id.webView);
        String shown = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("O Bom Pastor"));
    }
}
