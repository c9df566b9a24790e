package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J42: the Renascer Praise list shows every song of every book in the server's renascerpraise.json. */
@RunWith(RobolectricTestRunner.class)
public class RPraiseMainActivityTest {

    @After
    public void resetBaseUrl() {
        System.clearProperty(AppUtils.BASE_URL_PROPERTY);
        AppUtils.init();
    }

    @Test
    public void songsOfEveryBookAreListed() throws Exception {
        File server = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        File xml = new File(server, "res/xml");
        xml.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(xml, "renascerpraise.json"))) {
            out.write(("[{\"musicas\":[{\"titulo\":\"Aleluia\",\"letra\":\"Aleluia<br>ao Rei\"},"
                    + "{\"titulo\":\"Santo\",\"letra\":\"Santo\"}]},"
                    + "{\"musicas\":[{\"titulo\":\"Vitória\",\"letra\":\"Vitória\"}]}]").getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty(AppUtils.BASE_URL_PROPERTY, server.toURI().toString());
        AppUtils.init();

        RPraiseMainActivity activity = Robolectric.buildActivity(RPraiseMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.temasList);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView third = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.title);
        assertEquals("Vitória", third.getText().toString());
    }
}
