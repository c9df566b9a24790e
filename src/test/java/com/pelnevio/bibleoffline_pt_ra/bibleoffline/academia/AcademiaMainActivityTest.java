/*
 * Stores the menu preferences, opens the academia screen through the link helper, and checks that
 * the list holds two courses. It then checks that the second row shows its title above its
 * description, and that tapping that row asks to start the welcome screen with the course code,
 * title and day count as extras.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.Links;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.squareup.picasso.PicassoProvider;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the /academia/ link: one card per course of remote config academialista; a tap opens the course's
 *  welcome with its code and days. */
@RunWith(RobolectricTestRunner.class)
public class AcademiaMainActivityTest {

    @Test
    public void listsCoursesAndATapOpensTheCourse() {
        // Robolectric starts a content provider only when asked. This registers Picasso's provider
        // before any screen uses the library.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The values are written with commit, so they are stored before the link starts any
        // screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity academia = Links.dynamic("/academia/");
        assertTrue(academia instanceof AcademiaMainActivity);
        RecyclerView list = academia.findViewById(R.id.academiaRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 may lie below the visible area, so the list is scrolled and idled first.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(1);
        User.idle();
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        String shown = User.shownText(second.itemView);
        // shownText puts each visible text on its own line. So the title and description must be
        // visible TextViews reached one right after the other, in that order.
        assertTrue(shown, shown.contains("Evangelismo\nAnunciar o evangelho"));
        User.tap(second.itemView);

        // getNextStartedActivity returns the intent without starting that screen, so its extras
        // can be checked on their own. The day count is compared as the string "7".
        Intent opened = shadowOf(academia).getNextStartedActivity();
        assertEquals(BoasVindasAnimation.class.getName(), opened.getComponent().getClassName());
        assertEquals("evangelismo", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_COD));
        assertEquals("Evangelismo", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE));
        assertEquals("7", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_DIAS));
    }
}
