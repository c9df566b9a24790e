/*
 * Builds the news activity, then runs pending main-looper work so the pager has laid out its first
 * page. On that page it checks the title and the hidden back arrow, clicks the forward arrow, and
 * then clicks the close button held on the same page view.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news slides: the first slide's text, the arrow to the next slide, the close button. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void theArrowTurnsToTheNextSlideAndCloseEndsThem() {
        // With pt_BR set first, the slide title resolves to the Portuguese "Novidades" checked
        // below.
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Pending work must run before getChildAt(0), or the pager may have no child page yet.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.container);
        View first = pager.getChildAt(0);
        assertEquals("Novidades", ((TextView) first.findViewById(R.id.newsTitulo)).getText().toString());
        // INVISIBLE rather than GONE: the back arrow keeps its place on the first slide even
        // though there is no slide before it.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.leftGo).getVisibility());

        first.findViewById(R.id.rightGo).performClick();
        // The page change is idled through before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        // The close button is clicked on the first page's view, kept by reference from before the
        // move.
        first.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
