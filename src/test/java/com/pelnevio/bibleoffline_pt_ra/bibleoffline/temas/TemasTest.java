/*
 * Follows a user from launch, through the Temas tab, to a topic's verses, using the User helpers
 * to tap text and wait for screens. The order action is tapped on the first topic and its stored
 * flag is checked. The next topic opened afterwards is expected in book order.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the launcher's bottom-nav home, the "Temas" tab lists the topics; a topic's row opens its verses, read
 *  from the bible; the order switch is kept and puts the verses in book order. */
@RunWith(RobolectricTestRunner.class)
public class TemasTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void topicRowOpensItsVerses() {
        // menufirst with escolheumenu 2 skips the layout chooser and lands on the
        // bottom-navigation home.
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity home = User.launch();
        User.tap(home, R.id.temas_menu);
        RecyclerView topics = home.findViewById(R.id.temasList);
        // Scroll, then idle, so the row is laid out before its text is searched for.
        topics.scrollToPosition(3);
        User.idle();
        User.tapText(home, "Criação");
        Activity verses = User.next(home);
        assertEquals(TemasInsideActivity.class, verses.getClass());
        // This is polled, since the verses appear only after they are read.
        User.await("the verses are shown", () -> User.withText(verses.getWindow().getDecorView(),
                "No princípio criou Deus os céus e a terra.") != null);

        User.tap(verses, R.id.action_order);
        assertTrue(context.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("reorder_temas", false));

        // in book order, the next topic lists Romans 8 before Romans 15
        topics.scrollToPosition(4);
        User.idle();
        User.tapText(home, "Esperança");
        Activity hope = User.next(home);
        // (?s) lets .* cross line breaks. Each reference must end its line and appear in this
        // order.
        User.await("the verses in book order", () -> User.shownText(hope.getWindow().getDecorView())
                .matches("(?s).*Jeremias 29:11\n.*Romanos 8:28\n.*Romanos 15:13\n.*"));
    }
}
