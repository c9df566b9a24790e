/*
 * Tests the verse-to-image share screen. open() launches it on one verse, optionally with a
 * ";"-joined verse list in sver. The checks read the shown text and its reference line as verses
 * are toggled by tapping views whose ids are verse indexes. The first test ends by sharing the
 * image and inspecting the chooser intent the shadow recorded.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        // Book names and verse text come out in Portuguese, as the expected strings require.
        Locale.setDefault(new Locale("pt", "BR"));
        // Picasso needs its provider registered before the screen uses it.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private ShareImageActivity open(String sver) {
        // With these extras the screen opens on Gênesis 1:1, as the first test checks.
        Intent intent = new Intent(context, ShareImageActivity.class)
                .putExtra("livrod", "01O").putExtra("capd", "1").putExtra("verd", "1");
        if (sver != null) intent.putExtra("sver", sver);
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    private static String text(ShareImageActivity a) {
        return ((TextView) a.findViewById(R.id.textoprincipal)).getText().toString().trim();
    }

    private static String reference(ShareImageActivity a) {
        return ((TextView) a.findViewById(R.id.textotitulo)).getText().toString();
    }

    @Test
    public void tappedVersesJoinIntoTheImageAndItIsShared() {
        ShareImageActivity activity = open(null);
        assertEquals("No princípio criou Deus os céus e a terra.", text(activity));
        assertEquals("Gênesis 1:1", reference(activity));

        // View ids count verses from 0, so id 1 is verse 2. Tapping it appends that verse's text
        // and turns 1:1 into 1:1-2.
        activity.findViewById(1).performClick();
        assertEquals("No princípio criou Deus os céus e a terra. E a terra era sem forma e vazia; e havia "
                + "trevas sobre a face do abismo; e o Espírito de Deus se movia sobre a face das águas.", text(activity));
        assertEquals("Gênesis 1:1-2", reference(activity));

        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent. The image goes as a content URI of the app's
        // provider, with a read grant so the receiving app can open it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelnevio.bibleoffline_pt_mulher.provider", image.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void referenceJoinsRunsOfVersesAndSeparatesGaps() {
        // the reader passes the verses already marked as ";"-separated numbers after a lead item
        ShareImageActivity activity = open("x;1;2;3;5");
        // Verses 1, 2, 3 and 5: the run 1-3 collapses to a range, and 5 stands apart after a
        // comma.
        assertEquals("Gênesis 1:1-3,5", reference(activity));
        activity.findViewById(3).performClick(); // verse 4 fills the gap
        assertEquals("Gênesis 1:1-5", reference(activity));
        activity.findViewById(0).performClick(); // verse 1 taken out
        assertEquals("Gênesis 1:2-5", reference(activity));
        activity.findViewById(2).performClick(); // verse 3 taken out of the middle
        // Removing 3 splits 2-5 into 2 alone and the run 4-5.
        assertEquals("Gênesis 1:2,4-5", reference(activity));
    }
}
