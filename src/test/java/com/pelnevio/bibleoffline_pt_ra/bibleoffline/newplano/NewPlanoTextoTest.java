package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J25: a plan day's card opens the reader on that day's reading, with the verses taken from the sample Bible. */
@RunWith(RobolectricTestRunner.class)
public class NewPlanoTextoTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent audio = new Intent(context, AudioPlaybackService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(audio.getComponent(),
                Robolectric.buildService(AudioPlaybackService.class, audio).create().get().onBind(audio));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** The day's card as DayAdapter sends it: plan code, day, reading of the day, row. */
    private static String reading(int day, int reading) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlanoTexto.class)
                .putExtra(ReflexaoTextoActivityAnimation.f0, "all365day")
                .putExtra(ReflexaoTextoActivityAnimation.j0, day)
                .putExtra(ReflexaoTextoActivityAnimation.k0, reading)
                .putExtra(ReflexaoTextoActivityAnimation.l0, 0);
        NewPlanoTexto activity = Robolectric.buildActivity(NewPlanoTexto.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        collect(activity.findViewById(R.id.RecycleViewFragment), shown);
        return shown.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void eachReadingOfTheDayShowsItsOwnChapter() {
        // day 6 of all365day reads "01O_1_1_5;19O_23_1_3"
        String genesis = reading(5, 0);
        assertTrue(genesis, genesis.contains("No princípio criou Deus os céus e a terra."));
        assertFalse(genesis, genesis.contains("O Senhor é o meu pastor"));

        String psalm = reading(5, 1);
        assertTrue(psalm, psalm.contains("O Senhor é o meu pastor, nada me faltará."));
        assertFalse(psalm, psalm.contains("No princípio criou Deus"));
    }
}
