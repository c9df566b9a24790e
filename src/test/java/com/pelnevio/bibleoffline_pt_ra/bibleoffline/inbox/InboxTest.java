package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inbox over the seeded messages: newest first, a tap marks it read and opens it, the detail's button routes by type. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static RecyclerView laidOut(InboxMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.myList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tituloLabel)).getText().toString();
    }

    @Test
    public void newestMessageFirstAndATapMarksItReadAndOpensIt() {
        InboxMainActivity activity = Robolectric.buildActivity(InboxMainActivity.class).setup().get();
        RecyclerView list = laidOut(activity);
        assertEquals(4, list.getChildCount());
        assertEquals("Jogos bíblicos", title(list, 0));
        assertEquals("Bem-vindo à Bíblia Offline", title(list, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar3).getVisibility());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InboxDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("games", next.getStringExtra("tipo"));
        assertEquals("Jogos bíblicos", next.getStringExtra("titulo"));
        SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertTrue(prefs.getStringSet("inboxLida", null).contains("-OAbc0004"));
    }

    @Test
    public void aVerseMessageTurnsTheReaderToItsVerse() {
        InboxMainActivity activity = Robolectric.buildActivity(InboxMainActivity.class).setup().get();
        RecyclerView list = laidOut(activity);
        assertEquals("Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito. João 3:16", title(list, 2));
        list.getChildAt(2).performClick();
        SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        assertEquals("jo", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().contains("YourAppMainActivity"));
    }

    @Test
    public void theDetailButtonOpensTheScreenItsTypeNames() {
        Intent intent = new Intent(context, InboxDetailActivity.class)
                .putExtra("titulo", "Jogos bíblicos").putExtra("conteudo", "Teste seus conhecimentos").putExtra("tipo", "games");
        InboxDetailActivity detail = Robolectric.buildActivity(InboxDetailActivity.class, intent).setup().get();
        assertEquals("Teste seus conhecimentos", ((TextView) detail.findViewById(R.id.conteudo)).getText().toString());
        View button = detail.findViewById(R.id.buttonClick);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(GameMainActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
