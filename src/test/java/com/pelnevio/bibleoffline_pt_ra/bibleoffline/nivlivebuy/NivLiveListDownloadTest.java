package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** J30: tapping a book downloads only its NIV chapters not yet on the device, one request each. */
@RunWith(RobolectricTestRunner.class)
public class NivLiveListDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBookDownloadsOnlyItsMissingChapters() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File mp3 = new File(app.getExternalFilesDir(null), app.getPackageName() + "/niv/mp3");
        mp3.mkdirs();
        for (int c = 1; c <= 48; c++) new File(mp3, "01O_" + c + ".mp3").createNewFile();

        NivLiveListDownload activity = Robolectric.buildActivity(NivLiveListDownload.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.myList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(66, list.getAdapter().getItemCount());
        assertEquals("Gênesis", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());        // Gênesis has 50 chapters, 48 already here
        StringBuilder urls = new StringBuilder();
        for (long id = 0; id <= 3; id++)
            if (downloads.getRequest(id) != null) urls.append(shadowOf(downloads.getRequest(id)).getUri()).append(' ');
        String got = urls.toString();
        assertTrue(got, got.contains("/audio/niv/16/01O_49.mp3 ") && got.contains("/audio/niv/16/01O_50.mp3 "));
    }
}
