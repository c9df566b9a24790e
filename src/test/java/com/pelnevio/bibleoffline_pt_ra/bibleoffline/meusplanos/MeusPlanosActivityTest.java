package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static String tapCard(int pos, Locale locale) {
        Locale.setDefault(locale);
        MeusPlanosActivity activity = Robolectric.buildActivity(MeusPlanosActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.card_view).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shareAndMemoriseCardsOpenTheirScreens() {
        assertEquals(CompartilharMainActivity.class.getName(), tapCard(1, new Locale("pt", "BR")));
        assertEquals(MemorizarMainActivity.class.getName(), tapCard(2, new Locale("pt", "BR")));
    }

    @Test
    public void outsidePortugueseShareOpensTheImageMaker() {
        assertEquals(ShareImageActivity.class.getName(), tapCard(1, Locale.US));
    }
}
