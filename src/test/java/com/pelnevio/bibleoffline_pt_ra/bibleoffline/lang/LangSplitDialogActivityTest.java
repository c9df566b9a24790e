/*
 * Tests the split-screen version picker. Picking row 0 unpacks a bundled version into
 * databases/second.split, records it in "Options" and opens the drawer home in split mode. Picking
 * a downloaded version whose file is not gzip leaves those settings unwritten and starts nothing.
 * Entries of R.array.pref_lang_new are split on ";", and the test reads the code from field 0 and
 * the name from field 2.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LangSplitDialogActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    private File splitFile() {
        // The parent of getFilesDir is the app's data directory, so the path is
        // <data>/databases/second.split.
        return new File(context.getFilesDir().getParentFile(), "databases/second.split");
    }

    @Test
    public void pickingTheBundledVersionUnpacksTheSplitDatabaseAndOpensSplitReading() {
        // The databases directory is created before the pick, since the unpacked file is written
        // into it.
        splitFile().getParentFile().mkdirs();
        // The test expects list row 0 to carry entry 1 of the array.
        String[] entry = context.getResources().getStringArray(R.array.pref_lang_new)[1].split(";");
        LangSplitDialogActivity activity = Robolectric.buildActivity(LangSplitDialogActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);

        // performItemClick with a null view still fires the list's item click listener, here for
        // position 0 with id 0.
        list.performItemClick(null, 0, 0);

        // A non-empty file shows that the bundled version was unpacked.
        assertTrue(splitFile().length() > 0);
        assertTrue(prefs.getBoolean("split", false));
        assertEquals(entry[0], prefs.getString("versaosplitCOD", null));
        assertEquals(entry[2], prefs.getString("versaosplitNAME", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), next.getComponent().getClassName());
        // The drawer home is told to open split reading through the "classw" extra.
        assertEquals("splitscreen", next.getStringExtra("classw"));
    }

    @Test
    public void aBrokenDownloadedVersionLeavesTheSplitSettingsAlone() throws Exception {
        splitFile().getParentFile().mkdirs();
        // Only the code, field 0 of entry 3, is needed; the fake download is named <code>.jpg in
        // the versions directory.
        String code = context.getResources().getStringArray(R.array.pref_lang_new)[3].split(";")[0];
        File versions = new File(context.getExternalFilesDir(null), context.getPackageName() + "/versions");
        versions.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(versions, code + ".jpg"))) {
            // The file is given bytes that are not gzip, so unpacking it fails.
            out.write("not gzip".getBytes());
        }
        LangSplitDialogActivity activity = Robolectric.buildActivity(LangSplitDialogActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);

        // The test expects row 1 to be this downloaded version.
        list.performItemClick(null, 1, 1);

        // The default values show that "split" and "versaosplitCOD" were never written.
        assertFalse(prefs.getBoolean("split", false));
        assertNull(prefs.getString("versaosplitCOD", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
