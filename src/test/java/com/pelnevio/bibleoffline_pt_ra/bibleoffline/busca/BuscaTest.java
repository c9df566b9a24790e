/*
 * Drives the search screens against the sample Bible. By default each test runs offline: the
 * active network is cleared so the local search runs, the locale is pt-BR, and AsyncTasks run
 * inline. The search helper hands NewBuscaActivity an ACTION_SEARCH intent and builds the
 * BuscaResultActivity it starts. It collects that screen's rows and taps the last one, which must
 * open YourAppMainActivity. Other tests arrive through the /busca/ link, answer the online search
 * from a LocalServer, search inside one picked book, or check that a one-letter query starts
 * nothing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.app.Activity;
import android.net.NetworkInfo;
import androidx.appcompat.widget.SearchView;
import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.LocalServer;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.squareup.picasso.PicassoProvider;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import androidx.test.platform.app.InstrumentationRegistry;
import app.bible.ui.AppUtils;
import android.widget.Switch;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A word typed in the search finds its verses in the sample Bible (offline, so the local search runs). */
@RunWith(RobolectricTestRunner.class)
public class BuscaTest {
    /**
     * Captured before offlinePortugueseDevice changes the default, so restoreLocale can put it
     * back.
     */
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the search state the assertions read: textpesq for the query, pconf for the scope,
     * switchincompletos, plivro, and livro/cap/ver for where a tapped result opens the reader.
     */
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Before
    public void offlinePortugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
        // A null active network reads as no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Search tasks complete before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** Types the word in the search screen, follows it to the results and returns their rows. */
    private List<String> search(ActivityController<NewBuscaActivity> controller, String word) {
        // newIntent delivers the query to the running screen as onNewIntent; the screen must
        // respond by starting the results screen. That started intent is then used to build the
        // results screen. Idling lets its rows load. Tapping the last row stores that verse's
        // position in options, which callers assert afterwards.
        NewBuscaActivity screen = controller.get();
        Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
        controller.newIntent(query);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BuscaResultActivity.class.getName(), next.getComponent().getClassName());
        BuscaResultActivity results = Robolectric.buildActivity(BuscaResultActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = results.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Each row's toString has the form "Book chapter.verse - text" that the assertions match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        if (!rows.isEmpty()) {
            shadowOf(list).performItemClick(rows.size() - 1);
            assertTrue(shadowOf(results).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));
        }
        return rows;
    }

    @Test
    public void aWordFindsItsVersesAndATapOpensTheLast() {
        ActivityController<NewBuscaActivity> screen = Robolectric.buildActivity(NewBuscaActivity.class).setup();
        // Two rows result: Gênesis 1.5 through "chamou" and João 3.2 through "amou".
        List<String> rows = search(screen, "amou");   // parts of words are found by default: "chamou" too
        assertEquals("amou", options.getString("textpesq", ""));
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Gênesis 1.5 - E Deus chamou à luz Dia"));
        assertTrue(rows.get(1), rows.get(1).startsWith("João 3.2 - Porque Deus amou o mundo"));
        // These values come from the last row, João 3.2, tapped inside search.
        assertEquals("43N", options.getString("livro", ""));
        assertEquals(3, options.getInt("cap", 0));
        assertEquals(2, options.getInt("ver", 0));   // the sample numbers João 3:16 as its verse 2
    }

    @Test
    public void wholeWordsOnlyAndTheNewTestamentScope() {
        ActivityController<NewBuscaActivity> screen = Robolectric.buildActivity(NewBuscaActivity.class).setup();
        // option3 is the New Testament scope; clicking it stores pconf 2.
        RadioButton newTestament = screen.get().findViewById(R.id.option3);
        newTestament.performClick();
        assertEquals(2, options.getInt("pconf", 0));
        ((Switch) screen.get().findViewById(R.id.switchincompletos)).setChecked(false);
        assertFalse(options.getBoolean("switchincompletos", true));
        // With the part-word switch off, "chamou" no longer matches and the scope drops Gênesis,
        // leaving one row.
        List<String> rows = search(screen, "amou");
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("João 3.2 - "));
        // The same screen is searched again, so the scope and the switch still apply.
        rows = search(screen, "Deus");
        assertEquals(rows.toString(), 2, rows.size());       // João 3 and Apocalipse 22; Gênesis left out
        for (String row : rows) assertTrue(row, row.startsWith("João") || row.startsWith("Apocalipse"));
    }

    /**
     * Depth-first walk of the view tree answering the first SearchView found, or null when the
     * subtree holds none.
     */
    private static SearchView searchField(android.view.View v) {
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SearchView found = searchField(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void fromTheSearchLinkTheOnlineSearchAsksTheAppsServer() throws Exception {
        // A connected Wi-Fi network, so the online search path is taken instead of the local one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The same flags PerfilFragmentTest.homeTab writes for a returning user on the bottom-nav
        // home.
        options.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // try-with-resources closes the server even when an assertion fails.
        try (LocalServer server = new LocalServer()) {
            // One result for João 3:16, which the results screen shows as "João 3.16 - …".
            server.serve("/ws/busca_api.php", ("{\"results\":[{\"orig_book_index\":\"43N\",\"orig_chapter\":3,"
                    + "\"orig_verse\":16,\"text\":\"Porque Deus amou o mundo de tal maneira\"}]}").getBytes("UTF-8"));
            Activity busca = Links.dynamic("/busca/");
            assertTrue(busca instanceof NewBuscaActivity);
            // Tapping the search action expands the field so it can be found and is visible.
            User.tap(busca, R.id.app_bar_search);
            SearchView field = searchField(busca.getWindow().getDecorView());
            assertTrue(User.visible(field));
            field.setQuery("amou", false);
            // submitting hands the searchable screen the system's search intent (Robolectric's SearchManager has no
            // searchable info for the field to launch it itself)
            Activity search = User.start(new Intent(Intent.ACTION_SEARCH).setClass(busca, NewBuscaActivity.class)
                    .putExtra(SearchManager.QUERY, field.getQuery().toString()));
            Activity results = User.next(search);
            assertTrue(results instanceof BuscaResultActivity);
            // Polls until the server's verse appears, since the online answer arrives
            // asynchronously.
            User.await("the server's verse", () -> User.withText(results.getWindow().getDecorView(), "João 3.16 - Porque Deus amou") != null);
            // The request body begins with s=amou&; the assertion message shows the full body when
            // it doesn't.
            assertTrue(server.asked("/ws/busca_api.php"), server.asked("/ws/busca_api.php").startsWith("s=amou&"));
        }
    }

    /** Hands the intent over as the system does: a single-top screen on top takes it in onNewIntent, else a new one starts. */
    private static Activity deliver(Activity top, Intent intent) throws Exception {
        // launchMode comes from the manifest entry. Unless the target is single-top and already on
        // top, a new activity is started. Otherwise onNewIntent is called on the top screen and
        // the looper is idled.
        ActivityInfo info = top.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP || !intent.getComponent().equals(top.getComponentName()))
            return User.start(intent);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(top, intent);
        User.idle();
        return top;
    }

    @Test
    public void aSearchInOneBookSearchesTheBookPicked() throws Exception {
        // livro starts at 01O, so a search in Salmos proves the spinner choice, not the stored
        // book, sets the scope.
        options.edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).putString("livro", "01O").commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity busca = Links.dynamic("/busca/");
        // option4 is the one-book scope, which shows the book spinner.
        User.tap(busca, R.id.option4);
        Spinner books = busca.findViewById(R.id.spinner1);
        assertTrue(User.visible(books));
        // getBookIndex turns the book key into the spinner position for that book.
        books.setSelection(AppUtils.getBookIndex("19O"));   // the user picks Salmos
        User.idle();
        User.tap(busca, R.id.app_bar_search);
        SearchView field = searchField(busca.getWindow().getDecorView());
        field.setQuery("alma", false);
        // busca is itself the searchable screen, so deliver may hand the intent to it rather than
        // start another.
        Activity search = deliver(busca, new Intent(Intent.ACTION_SEARCH).setClass(busca, NewBuscaActivity.class)
                .putExtra(SearchManager.QUERY, field.getQuery().toString()));
        Activity results = User.next(search);
        User.await("Salmos 23 found", () -> User.withText(results.getWindow().getDecorView(), "Salmos 23.3 - Refrigera a minha alma") != null);
        // plivro records the book the search ran in.
        assertEquals("19O", options.getString("plivro", ""));
        Screens.tapIn(results.getWindow().getDecorView(), "Salmos 23.3 - Refrigera a minha alma");
        assertTrue(User.next(results) instanceof YourAppMainActivity);
        // Tapping the result moves the reader to Salmos 23, overwriting the 01O written at the
        // start.
        assertEquals("19O", options.getString("livro", ""));
        assertEquals(23, options.getInt("cap", 0));
    }

    @Test
    public void aOneLetterQueryStartsNoSearch() {
        ActivityController<NewBuscaActivity> screen = Robolectric.buildActivity(NewBuscaActivity.class).setup();
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "a"));
        // No results screen is started and textpesq still reads empty, so a one-letter query is
        // neither run nor stored.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        assertEquals("", options.getString("textpesq", ""));
    }
}
