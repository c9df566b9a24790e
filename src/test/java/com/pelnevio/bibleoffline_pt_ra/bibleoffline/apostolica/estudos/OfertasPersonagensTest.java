package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37 (offerings, characters): each list opens its item, read from <folder>/<item>.html of the pack. */
@RunWith(RobolectricTestRunner.class)
public class OfertasPersonagensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String openFirst(Class<? extends Activity> main, Class<? extends Activity> inside, String folder, String text)
            throws Exception {
        Activity list = Robolectric.buildActivity(main).setup().get();
        RecyclerView items = list.findViewById(R.id.temasList);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1920);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(inside.getName(), opened.getComponent().getClassName());

        File dir = new File(context.getFilesDir(), "unzipFolder/files/" + folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, opened.getStringExtra("item") + ".html"))) {
            out.write(("<html><style>p{}</style><p>" + text + "</p></html>").getBytes(StandardCharsets.UTF_8));
        }
        Activity page = Robolectric.buildActivity(inside, opened).setup().get();
        WebView web = page.findViewById(R.id.webView);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void offeringOpensFromTheList() throws Exception {
        String shown = openFirst(OfertasMainActivity.class, OfertasInsideActivity.class, "ofertas", "Oferta de Abel");
        assertTrue(shown, shown.contains("Oferta de Abel"));
    }

    @Test
    public void characterOpensFromTheList() throws Exception {
        String shown = openFirst(PersonagensMainActivity.class, PersonagensInsideActivity.class, "personagens", "Abraão");
        assertTrue(shown, shown.contains("Abraão"));
    }
}
