package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile tab of the bottom-nav home: its header and rows show and open their screens. */
@RunWith(RobolectricTestRunner.class)
public class PerfilFragmentTest {

    /** A returning user on the bottom-nav home, with the given tab tapped. */
    public static Activity homeTab(int tab) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity home = User.launch();
        User.tap(home, tab);
        return home;
    }

    /** Taps the row of the list that shows the title (scrolled to, as a user does), in the row view of that id. */
    public static void tapRow(Activity a, int listId, int position, int rowId, String title) {
        RecyclerView list = a.findViewById(listId);
        list.scrollToPosition(position);
        User.idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertTrue(User.shownText(row.itemView).contains(title));
        User.tap(row.itemView.findViewById(rowId));
    }

    /** From the launcher to the profile tab, then taps its row of that title; answers the profile's home. */
    public static Activity tapProfileRow(String title) {
        Activity home = homeTab(R.id.perfil_menu);
        int position = Arrays.asList(home.getResources().getStringArray(R.array.menu_profile)).indexOf(title);
        tapRow(home, R.id.recyclerView, position, R.id.itemLayout, title);
        return home;
    }

    /** The screen that the profile row of that title opens, started. */
    public static Activity openProfileRow(String title) {
        return User.next(tapProfileRow(title));
    }

    @Test
    public void headerShowsAndSignsInAndEachRowOpensItsScreen() {
        Activity home = homeTab(R.id.perfil_menu);
        TextView name = home.findViewById(R.id.profileName);
        assertTrue(User.visible(name));
        assertEquals(home.getString(R.string.app_name), name.getText().toString());
        assertTrue(User.visible(home.findViewById(R.id.progressText)));
        User.tap(home, R.id.profileHeader);
        assertEquals(KickoffActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        tapRow(home, R.id.recyclerView, 6, R.id.itemLayout, "Configurações");
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), settings.getStringExtra(":android:show_fragment"));
    }
}
