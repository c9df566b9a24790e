/*
 * Robolectric tests for the book picker, a ViewPager whose pages are RecyclerViews for books,
 * chapters (with an intro button) and verses. page() finds a page by what it holds rather than by
 * child index, because the pager may order its children in any way. tap() binds one adapter row
 * into a new holder and clicks its first clickable view, so no layout pass or scrolling is needed.
 * Each tap writes to the "Options" preferences: picking a book resets chapter and verse to 1,
 * picking a chapter resets the verse to 1, and picking a verse starts the drawer home.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LivroActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    /** The page (0 books, 1 chapters with intro button, 2 verses) as the ViewPager holds it now. */
    private static View page(LivroActivity activity, int position) {
        // Lets pending main-thread work finish so the pager's children and their adapters are in
        // place before the search.
        ShadowLooper.idleMainLooper();
        ViewPager pager = findPager(activity.getWindow().getDecorView());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            RecyclerView list = child.findViewById(R.id.listRecycler);
            // Skips children with no list, or whose list has no adapter yet.
            if (list == null || list.getAdapter() == null) continue;
            boolean isBooks = list.getAdapter().getClass().getSimpleName().equals("BookListAdapter");
            boolean intro = child.findViewById(R.id.introButton).getVisibility() == View.VISIBLE;
            // A page is told apart by its adapter class and by whether the intro button shows. For
            // example, position 2 matches a child whose adapter is not BookListAdapter and whose
            // intro button is hidden.
            if ((position == 0 && isBooks) || (position == 1 && intro) || (position == 2 && !isBooks && !intro)) return child;
        }
        // Fails the test when no child matches, for example when the pager has not created that
        // page.
        throw new AssertionError("page " + position + " not found");
    }

    private static ViewPager findPager(View v) {
        // Depth-first search of the view tree that returns the first ViewPager found, or null if
        // there is none.
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void tap(View page, int position) {
        RecyclerView list = page.findViewById(R.id.listRecycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is never attached to the list. The click reaches only the listener that
        // onBindViewHolder set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        if (!clickFirst(holder.itemView)) throw new AssertionError("nothing to tap");
    }

    private static boolean clickFirst(View v) {
        // Depth-first: the first view that has a click listener gets clicked, whether that is the
        // row itself or a child of it.
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (clickFirst(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    @Test
    public void bookThenChapterThenVerseAreStoredAndOpenTheReader() {
        // The earlier place 19O 5:7 makes the resets after the book tap show up as changes.
        prefs.edit().putString("livro", "19O").putInt("cap", 5).putInt("ver", 7).commit();
        LivroActivity activity = Robolectric.buildActivity(LivroActivity.class).setup().get();

        // Row 0 of the books page stores 01O and resets the chapter and verse to 1.
        tap(page(activity, 0), 0);
        assertEquals("01O", prefs.getString("livro", null));
        assertEquals(1, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));

        // Row 1 on the chapters page is stored as chapter 2, and the verse goes back to 1.
        tap(page(activity, 1), 1);
        assertEquals(2, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));

        tap(page(activity, 2), 1);
        // Row 1 on the verses page is verse 2. The book is unchanged, and the reader is started.
        assertEquals(2, prefs.getInt("ver", 0));
        assertEquals("01O", prefs.getString("livro", null));
        assertEquals(YourAppMainActivityDrawer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apostolicaIntroWithoutPurchaseShowsTheBuyDialog() {
        // Version apostolica, book 43N, and no purchase stored. The intro button must then show a
        // dialog and start no activity.
        prefs.edit().putString("versaob", "apostolica").putString("livro", "43N").commit();
        LivroActivity activity = Robolectric.buildActivity(LivroActivity.class).setup().get();

        Button intro = page(activity, 1).findViewById(R.id.introButton);
        intro.performClick();
        // The dialog may be shown from a posted callback, so the looper is drained before looking.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
