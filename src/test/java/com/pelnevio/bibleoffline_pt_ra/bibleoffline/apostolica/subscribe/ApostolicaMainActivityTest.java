package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J34: the Apostolica grid shows one card per menu entry and each card opens its own screen. */
@RunWith(RobolectricTestRunner.class)
public class ApostolicaMainActivityTest {

    private static Intent clickCard(ApostolicaMainActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.cardList);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 6000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cardsOpenTheirScreens() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApostolicaMainActivity activity = Robolectric.buildActivity(ApostolicaMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.cardList);
        assertEquals(activity.getResources().getStringArray(R.array.apo_image_fundo_main).length,
                grid.getAdapter().getItemCount());

        assertEquals(IntroCapituloAPOMainActivity.class.getName(), clickCard(activity, 2).getComponent().getClassName());
        assertEquals(EstudosMainActivity.class.getName(), clickCard(activity, 3).getComponent().getClassName());
    }
}
