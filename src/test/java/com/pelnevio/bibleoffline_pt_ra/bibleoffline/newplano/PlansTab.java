package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.squareup.picasso.PicassoProvider;

import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The way to the plans: a returning user of the bottom-nav home starts the app and taps the "Planos" tab. */
public final class PlansTab {
    private PlansTab() {}

    public static Activity open() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Options", 0).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity home = User.launch();
        User.tap(home, R.id.plano_menu);
        User.await("the plans tab", () -> home.findViewById(R.id.recTodos) != null);
        return home;
    }

    /** The card of that title in the catalogue's list of all plans, scrolled into view as a user scrolls the page. */
    public static View planCard(Activity home, String title) {
        RecyclerView all = home.findViewById(R.id.recTodos);
        NestedScrollView page = (NestedScrollView) all.getParent().getParent();
        for (int i = 0; i < all.getChildCount(); i++) {
            View row = all.getChildAt(i);
            if (((TextView) row.findViewById(R.id.string_titulo)).getText().toString().equals(title)) {
                page.scrollTo(0, all.getTop() + row.getTop());
                User.idle();
                return row;
            }
        }
        throw new AssertionError("no plan card \"" + title + "\" in the catalogue");
    }

    /** The row of the list that shows the text, scrolled into view as a user scrolls the list. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            User.idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (shows(row, text)) return row;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the plan's card on the plans tab and waits until the plan screen's shown day lists that many rows. */
    public static Activity openPlanDay(String title, int rows) {
        Activity home = open();
        User.tap(planCard(home, title));
        Activity plan = User.next(home);
        User.await("the day's rows", () -> shownDay(plan).getAdapter() != null && shownDay(plan).getAdapter().getItemCount() == rows);
        return plan;
    }

    /** The list of the day that a plan screen shows (the page of its pager that a user sees). */
    public static RecyclerView shownDay(Activity plan) {
        androidx.viewpager.widget.ViewPager pager = plan.findViewById(R.id.tabanim_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (User.visible(pager.getChildAt(i))) return pager.getChildAt(i).findViewById(R.id.myList);
        throw new AssertionError("no day is shown");
    }
}
