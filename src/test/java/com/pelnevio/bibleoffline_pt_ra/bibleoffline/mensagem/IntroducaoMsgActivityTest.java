package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import ids.ViewIds;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroducaoMsgActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        // Robolectric does not start manifest providers; Picasso.get() needs its own
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private IntroducaoMsgActivity open(String book, String tipo) {
        context.getSharedPreferences("Options", 0).edit().putString("livro", book).commit();
        Intent intent = new Intent(context, IntroducaoMsgActivity.class);
        if (tipo != null) intent.putExtra("tipo", tipo);
        return Robolectric.buildActivity(IntroducaoMsgActivity.class, intent).setup().get();
    }

    private static String text(IntroducaoMsgActivity activity) {
        return ((TextView) activity.findViewById(ViewIds.introText)).getText().toString().trim();
    }

    @Test
    public void bookIntroductionShowsTheStoredBooksText() {
        IntroducaoMsgActivity activity = open("01O", null);
        assertEquals("Gênesis", activity.getTitle().toString());
        assertEquals("Gênesis é o livro das origens.", text(activity));
    }

    @Test
    public void prefaceShowsThePrefaceWhateverTheBook() {
        IntroducaoMsgActivity activity = open("02O", "prefacio");
        assertEquals("A MENSAGEM", activity.getTitle().toString());
        assertEquals("Texto de exemplo, em domínio público.", text(activity));
    }

    @Test
    public void bookWithoutIntroductionShowsNoOtherBooksText() {
        IntroducaoMsgActivity activity = open("02O", "introducao");
        assertEquals("Êxodo", activity.getTitle().toString());
        assertEquals("", text(activity));
    }
}
