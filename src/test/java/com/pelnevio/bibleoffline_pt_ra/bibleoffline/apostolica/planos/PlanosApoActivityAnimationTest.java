package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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

/** J50: an Apostolica plan opens with its own header (found by its code) and one tab per day. */
@RunWith(RobolectricTestRunner.class)
public class PlanosApoActivityAnimationTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void secondPlanShowsItsOwnHeaderAndDays() {
        Intent intent = new Intent(context, PlanosApoActivityAnimation.class)
                .putExtra("bibleoffline.newplano.PLANO", "apooracao")
                .putExtra("bibleoffline.newplano.PLANO_TITULO", "Vida de oração");
        PlanosApoActivityAnimation activity =
                Robolectric.buildActivity(PlanosApoActivityAnimation.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Vida de oração", ((TextView) activity.findViewById(R.id.string_titulo)).getText().toString());
        assertEquals("Três dias de leitura sobre a oração.",
                ((TextView) activity.findViewById(R.id.string_descricao)).getText().toString());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.tabanim_viewpager)).getAdapter().getCount());
        assertTrue(context.getSharedPreferences("Options", 0).contains("apooracao_date"));
    }
}
