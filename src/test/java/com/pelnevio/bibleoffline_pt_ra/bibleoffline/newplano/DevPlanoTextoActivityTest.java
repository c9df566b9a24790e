package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.AudioPlanoActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.bible.model.CardModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J48: a day card shows its text; "next" marks it read and chains to the day's next card. */
@RunWith(RobolectricTestRunner.class)
public class DevPlanoTextoActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", 0);

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static CardModel card(String cod, String name, String nota) {
        CardModel card = new CardModel();
        card.setNamecod(cod);
        card.setName(name);
        card.setNota(nota);
        card.setLinkbtn("NULO");
        card.setTitulobtn("NULO");
        return card;
    }

    private DevPlanoTextoActivity open(Intent intent) {
        return Robolectric.buildActivity(DevPlanoTextoActivity.class,
                intent.setClass(context, DevPlanoTextoActivity.class)).setup().get();
    }

    private static String text(DevPlanoTextoActivity activity) {
        return ((TextView) activity.findViewById(R.id.devocional)).getText().toString().trim();
    }

    @Test
    public void onlineCardIsReadThenTheNextCardOfTheDayOpens() {
        ArrayList<CardModel> day = new ArrayList<>();
        day.add(card("texto", "Dia 1 - Esperança", "Leia o texto do dia com calma."));
        day.add(card("audio", "Ouça", "https://audio-cdn.example/dia1.mp3"));
        DevPlanoTextoActivity activity = open(new Intent()
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, "internet_esperanca")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DEV_ID, 2)
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY_ID, 0)
                .putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_LIST, day));
        assertEquals("Leia o texto do dia com calma.", text(activity));
        assertEquals("Dia 1 - Esperança", activity.getTitle().toString());

        activity.findViewById(R.id.fabava).performClick();
        assertTrue(prefs.getBoolean("internet_esperanca_2_0", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlanoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_DAY_ID, -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineDevotionalReadsItsDayFromTheResourcesAndIsMarkedRead() {
        DevPlanoTextoActivity activity = open(new Intent()
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_NAME, "conhecendojesus")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_DEV_ID, 1));
        assertTrue(text(activity).startsWith("Conhecendo Jesus\nDia 2:"));

        activity.findViewById(R.id.fabava).performClick();
        assertTrue(prefs.getBoolean("conhecendojesus_devotional_1", false));
        assertEquals(NewPlanoTexto.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
