/*
 * Opens the book introduction screen for book code "01O" and checks its title, author, summary,
 * curiosities and sources against the introduction text for that book. It then clicks the second
 * clickable passage and checks that the reader position is written to "Options" and that the
 * reader is started. The header image task is dropped so nothing goes online.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The book's introduction comes from assets introducao/PT/<book>.xml; a key passage opens the reader there. */
@RunWith(RobolectricTestRunner.class)
public class IntroducaoGeralActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Before
    public void noImageDownload() {
        // The replacement executor ignores every task it is given, so any AsyncTask submitted,
        // including the image fetch, is never run.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });   // the header image is fetched online: left out
    }

    private static String text(IntroducaoGeralActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheIntroductionAndAPassageOpensTheReader() {
        // The screen takes the book code from the "livro" extra; every expected text below belongs
        // to this code.
        Intent intent = new Intent(context, IntroducaoGeralActivity.class).putExtra("livro", "01O");
        IntroducaoGeralActivity activity = Robolectric.buildActivity(IntroducaoGeralActivity.class, intent).setup().get();
        assertEquals("Gênesis", activity.getTitle().toString());
        assertEquals("Moisés, segundo a tradição", text(activity, R.id.subautor));
        assertEquals("Gênesis conta a criação do mundo e a origem do povo de Deus.", text(activity, R.id.subresumo));
        assertEquals("É o primeiro livro da Bíblia.\nSeu nome quer dizer origem.", text(activity, R.id.subcurio));
        assertEquals("Texto bíblico de exemplo", text(activity, R.id.subfontes));

        LinearLayout points = activity.findViewById(R.id.linearpontos);
        // The passages are the last child of the points layout, one line per key passage, each
        // line carrying its own ClickableSpan.
        TextView passages = (TextView) points.getChildAt(points.getChildCount() - 1);
        assertTrue(passages.getText().toString().startsWith("A criação dos céus e da terra\n"));
        Spanned spans = (Spanned) passages.getText();
        ClickableSpan[] links = spans.getSpans(0, spans.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // It picks by start offset rather than by array order. With two spans, the one starting at
        // 0 covers the first line ("A criação dos céus e da terra"), so the other one is the
        // second passage.
        ClickableSpan second = spans.getSpanStart(links[0]) > 0 ? links[0] : links[1];
        // The span is clicked directly, as a tap on the text would do.
        second.onClick(passages);

        // The book is stored under the same code the screen was opened with; the second passage
        // points to chapter 2, verse 2.
        assertEquals("01O", options.getString("livro", ""));
        assertEquals(2, options.getInt("cap", 0));
        assertEquals(2, options.getInt("ver", 0));
        // Any started class whose name contains YourAppMainActivity passes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName().contains("YourAppMainActivity"));
    }
}
