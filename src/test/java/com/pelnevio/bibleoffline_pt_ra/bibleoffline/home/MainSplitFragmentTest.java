package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/** With split on (second version unpacked to second.split, as the version picker leaves it), the home reader
 *  shows the stored chapter in both versions, side by side, with its chapter buttons and the verse-action bar. */
@RunWith(RobolectricTestRunner.class)
public class MainSplitFragmentTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static Rect onScreen(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return r;
    }

    @Test
    public void splitReadingShowsBothVersionsSideBySideWithTheirControls() throws Exception {
        Locale.setDefault(new Locale("pt", "BR"));
        Application app = RuntimeEnvironment.getApplication();
        File split = new File(app.getFilesDir().getParentFile(), "databases/second.split");
        split.getParentFile().mkdirs();
        try (InputStream in = new GZIPInputStream(app.getAssets().open("kjv_apocrypha.jpg"));
             OutputStream out = new FileOutputStream(split)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // A returning user: the reader has unpacked its Bible once, then split was turned on.
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity first = User.launch();
        User.await("the reader's first chapter", () -> User.withText(first.getWindow().getDecorView(), "No princípio") != null);
        app.getSharedPreferences("Options", 0).edit().putBoolean("split", true).putString("versaosplitCOD", "kjv_apocrypha").putString("versaosplitNAME", "KJV")
                .putString("livro", "01O").putInt("cap", 1).commit();

        Activity home = User.launch();
        View root = home.getWindow().getDecorView();
        User.await("both versions of Genesis 1", () ->
                User.withText(root, "No princípio criou Deus") != null && User.withText(root, "In the beginning God created") != null);

        TextView left = User.withText(root, "No princípio criou Deus");
        TextView right = User.withText(root, "In the beginning God created");
        View leftColumn = home.findViewById(R.id.linearLayout1);
        View rightColumn = home.findViewById(R.id.linearLayout2);
        assertTrue(User.visible(leftColumn) && User.visible(rightColumn));
        assertTrue(left.getParent() == leftColumn && right.getParent() == rightColumn);
        assertTrue("columns side by side", onScreen(left).right <= onScreen(right).left);
        for (int id : new int[] {R.id.fabava, R.id.fabvol, R.id.closesplit})
            assertTrue(User.visible(home.findViewById(id)));
        assertFalse(User.visible(home.findViewById(R.id.hscrollcores)));

        User.tap(left);
        assertTrue(User.visible(home.findViewById(R.id.hscrollcores)));
        for (int id : new int[] {R.id.recyclerViewCores, R.id.icon_share, R.id.icon_copy, R.id.icon_bookmark,
                R.id.icon_edit, R.id.icon_image_share, R.id.close_panel})
            assertTrue(User.visible(home.findViewById(id)));

        User.tap(home, R.id.close_panel);
        assertFalse(User.visible(home.findViewById(R.id.hscrollcores)));
        User.tap(home, R.id.fabava);
        User.await("Genesis 2 in both versions", () -> User.withText(home.getWindow().getDecorView(),
                "Assim os céus, e a terra") != null && User.withText(home.getWindow().getDecorView(),
                "Thus the heavens and the earth") != null);
    }
}
