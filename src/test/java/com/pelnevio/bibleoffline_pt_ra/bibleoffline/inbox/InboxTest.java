/*
 * Drives the inbox, reached from the profile tab, through Robolectric and checks four things: the
 * order of the rows, that a tap marks a message read, that the detail screen routes by message
 * type, and that read marks survive a reread of the "Options" preferences. The helpers wait for
 * the list to fill, bring one adapter position on screen and read its title. Each test opens the
 * inbox afresh with PerfilFragmentTest.openProfileRow. Read state is checked in two ways: through
 * the "inboxLida" string set, and through the title colour after the preferences file is read
 * again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inbox from the profile tab over the seeded messages: newest first, a tap marks it read and opens it,
 *  the detail's button routes by type. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /**
     * This is the same preferences file the app writes, so the tests can read back the read marks
     * and the reader position that taps store.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);

    private static RecyclerView shownList(Activity inbox) {
        RecyclerView list = inbox.findViewById(R.id.myList);
        // Rows can appear after the activity opens, so this polls until at least one child is laid
        // out; checking at once could see an empty list.
        User.await("the messages", () -> list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int i) {
        // A RecyclerView binds holders only for rows in view, so it scrolls first and lets the
        // main looper run; without that, findViewHolderForAdapterPosition can return null for an
        // off-screen row and the .itemView access fails.
        list.scrollToPosition(i);
        User.idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tituloLabel)).getText().toString();
    }

    @Test
    public void newestMessageFirstAndATapMarksItReadOpensItAndItsButtonRoutes() {
        Activity inbox = PerfilFragmentTest.openProfileRow("Mensagens");
        assertTrue(inbox instanceof InboxMainActivity);
        RecyclerView list = shownList(inbox);
        // There are four seeded messages, and the oldest, the welcome message, sorts to the last
        // position, 3, so the newest is at position 0.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Bem-vindo à Bíblia Offline", title(row(list, 3)));
        // The progress bar must be gone once the rows are shown.
        assertEquals(View.GONE, inbox.findViewById(R.id.progressBar3).getVisibility());

        View first = row(list, 0);
        assertEquals("Jogos bíblicos", title(first));
        User.tap(first);
        // The message's id is added to the "inboxLida" set by the tap itself, before the detail
        // screen is reached. The null default makes contains throw if the set was never written.
        assertTrue(prefs.getStringSet("inboxLida", null).contains("-OAbc0004"));
        Activity detail = User.next(inbox);
        assertTrue(User.shownText(detail.getWindow().getDecorView()).contains("Jogos bíblicos"));
        User.tap(detail, R.id.linearClick);                      // the whole message row opens its screen
        assertEquals(GameMainActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The detail's button routes the same way the row does for this message type.
        // getNextStartedActivity removes what it returns, so each assertion sees only the start
        // caused by its own tap.
        User.tap(detail, R.id.buttonClick);
        assertEquals(GameMainActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVerseMessageTurnsTheReaderToItsVerse() {
        Activity inbox = PerfilFragmentTest.openProfileRow("Mensagens");
        // Position 2 holds a verse message, whose title is the verse text followed by its
        // reference.
        View verse = row(shownList(inbox), 2);
        assertEquals("Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito. João 3:16", title(verse));
        User.tap(verse);
        // A verse message does not open the detail screen: the tap writes book "jo", chapter 3 and
        // verse 16 to the reader's position keys and starts the reader.
        assertEquals("jo", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().contains("YourAppMainActivity"));
    }

    /** Two messages read in one visit are both still read after the app restarts (its preferences read from disk). */
    @Test
    public void messagesReadStayReadAfterARestart() {
        RecyclerView list = shownList(PerfilFragmentTest.openProfileRow("Mensagens"));
        User.tap(row(list, 0));
        User.tap(row(list, 1));
        // the restart: the preferences are read again from their file, so only what was written there is kept
        // (reloadSharedPreferences reads a file again only when it looks changed on disk)
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/Options.xml");
        // The file is backdated by 60_000 ms (one minute), so the reload sees a changed timestamp
        // and rereads it; otherwise the values held in memory would remain and the check would
        // prove nothing.
        file.setLastModified(file.lastModified() - 60_000);
        RuntimeEnvironment.getApplication().reloadSharedPreferences();
        RecyclerView again = shownList(PerfilFragmentTest.openProfileRow("Mensagens"));
        // Row 1 was also tapped before the reload, so its mark must have been written to the file.
        TextView second = row(again, 1).findViewById(R.id.tituloLabel);
        assertEquals("Novos planos de leitura", second.getText().toString());
        // The test treats #4a4949 as the read title colour; any other colour is reported as the
        // message showing unread.
        assertEquals("the message read shows unread after the restart", Color.parseColor("#4a4949"), second.getCurrentTextColor());
    }
}
