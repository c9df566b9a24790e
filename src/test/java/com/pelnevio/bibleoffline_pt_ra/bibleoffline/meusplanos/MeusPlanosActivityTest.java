/*
 * Checks the My plans screen under Robolectric. tapCard starts the screen fresh with a chosen
 * default locale, requires exactly three cards, taps one, and returns the class name of the
 * activity that the tap asked to start. The share card's target depends on the locale, so position
 * 1 is tapped under both pt-BR and Locale.US. Picasso's provider is registered before each test,
 * and the default locale is restored after each.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My plans: three cards (know, share, memorise); share opens the Portuguese daily images, or the image maker elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MeusPlanosActivityTest {
    private final Locale before = Locale.getDefault();

    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /**
     * Each call builds a new activity, so two calls in one test do not affect each other. The name
     * comes from Robolectric's record of the next started intent, so the target never has to
     * launch.
     */
    private static String tapCard(int pos, Locale locale) {
        Locale.setDefault(locale);
        // nothing in the app opens My plans: it starts at its own screen
        Activity activity = User.start(new Intent(RuntimeEnvironment.getApplication(), MeusPlanosActivity.class));
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Protects the positions that callers pass in: 1 is share and 2 is memorise only while the
        // list holds exactly three cards.
        assertEquals(3, list.getAdapter().getItemCount());
        list.scrollToPosition(pos);
        User.idle();
        User.tap(list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.card_view));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shareAndMemoriseCardsOpenTheirScreens() {
        assertEquals(CompartilharMainActivity.class.getName(), tapCard(1, new Locale("pt", "BR")));
        assertEquals(MemorizarMainActivity.class.getName(), tapCard(2, new Locale("pt", "BR")));
    }

    /** "Novidades" in the toolbar opens the news pages, which show their titles and page on. */
    @Test
    public void novidadesShowsItsPages() {
        Activity plans = User.start(new Intent(RuntimeEnvironment.getApplication(), MeusPlanosActivity.class));
        User.tap(plans, R.id.item_meusplanos);
        Activity news = User.next(plans);
        ViewPager pager = news.findViewById(R.id.container);
        String[] titles = news.getResources().getStringArray(R.array.news_title_meusplanos);
        // The titles are read from the string array resource, so the check follows the resource
        // rather than a literal.
        assertTrue(User.shownText(pager).contains(titles[0]));
        User.tap(shownButton(pager, R.id.rightGo));
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * ViewPager keeps neighbouring pages as children as well, so the button is taken from the
     * first child where it is visible. The method returns null when no copy is visible, and the
     * tap then has no view to act on.
     */
    private static android.view.View shownButton(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View b = pager.getChildAt(i).findViewById(id);
            if (b != null && User.visible(b)) return b;
        }
        return null;
    }

    @Test
    public void outsidePortugueseShareOpensTheImageMaker() {
        // This is the same position 1 that opens CompartilharMainActivity under pt-BR.
        assertEquals(ShareImageActivity.class.getName(), tapCard(1, Locale.US));
    }
}
