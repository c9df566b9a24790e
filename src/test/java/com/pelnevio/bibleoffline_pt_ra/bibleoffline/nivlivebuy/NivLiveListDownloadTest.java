/*
 * Sets up the state of a user who has bought NIV Live, opens the NIV purchase link and expects the
 * per-book download list. Before that it puts 48 of Genesis's 50 chapter files in the app's
 * external NIV mp3 folder. It then taps Genesis and reads the requests queued in Robolectric's
 * shadow DownloadManager, expecting only the two missing chapters.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** Reached from the /nivlivebuy/ link once NIV Live is bought: tapping a book downloads only its NIV chapters not yet on the device, one request each. */
@RunWith(RobolectricTestRunner.class)
public class NivLiveListDownloadTest {
    /**
     * The Robolectric application, used for files, preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBookDownloadsOnlyItsMissingChapters() throws Exception {
        // Read access to external storage is granted so the screen may look at the chapter files
        // already there.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The folder is the package name followed by /niv/mp3, under the app's external files
        // directory. Genesis files are named "01O_<chapter>.mp3".
        File mp3 = new File(app.getExternalFilesDir(null), app.getPackageName() + "/niv/mp3");
        mp3.mkdirs();
        // The files are empty. The test expects their presence alone to count as already
        // downloaded.
        for (int c = 1; c <= 48; c++) new File(mp3, "01O_" + c + ".mp3").createNewFile();

        // a user who bought NIV Live opens its link: the purchase screen hands over to the per-book list
        app.getSharedPreferences("Options", Context.MODE_PRIVATE).edit().putBoolean("menufirst", true)
                .putInt("escolheumenu", 2).putBoolean("compra_niv", true).commit();
        // With "compra_niv" true, the purchase link lands on NivLiveListDownload, as the next line
        // asserts.
        Activity activity = Links.dynamic("/nivlivebuy/");
        assertTrue(activity instanceof NivLiveListDownload);
        RecyclerView list = activity.findViewById(R.id.myList);
        // 66 rows, one per book. Only rows that are scrolled to and bound have view holders, hence
        // the scroll before reading row 65.
        assertEquals(66, list.getAdapter().getItemCount());
        list.scrollToPosition(65);
        User.idle();
        // The shown text ends in a newline after the book name.
        assertEquals("Revelation\n", User.shownText(list.findViewHolderForAdapterPosition(65).itemView));
        list.scrollToPosition(0);
        User.idle();
        View genesis = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Genesis\n", User.shownText(genesis));
        User.tap(genesis);

        // The shadow of the system DownloadManager records every enqueued request.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, downloads.getRequestCount());        // Gênesis has 50 chapters, 48 already here
        StringBuilder urls = new StringBuilder();
        // Ids 0 to 3 are probed because the exact ids given to the two requests aren't fixed here.
        // A missing id gives null and is skipped.
        for (long id = 0; id <= 3; id++)
            if (downloads.getRequest(id) != null) urls.append(shadowOf(downloads.getRequest(id)).getUri()).append(' ');
        String got = urls.toString();
        // Both URLs sit under /audio/niv/16/, one for chapter 49 and one for chapter 50.
        assertTrue(got, got.contains("/audio/niv/16/01O_49.mp3 ") && got.contains("/audio/niv/16/01O_50.mp3 "));
    }
}
