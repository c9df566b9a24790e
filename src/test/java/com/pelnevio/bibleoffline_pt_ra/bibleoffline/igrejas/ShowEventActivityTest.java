package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static org.junit.Assert.assertEquals;
import com.pelnevio.bibleoffline_pt_mulher.Screens;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An event opened by its link id: read from the database, shown, shared; only its owner may edit it. */
@RunWith(RobolectricTestRunner.class)
public class ShowEventActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(ShowEventActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theLinkedEventIsShownAndShared() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // J61 from the event's link, which the launcher passes to the home
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Intent link = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("https://events.example/app/eventos.php?&id=evento01"));
        ShowEventActivity activity = (ShowEventActivity) User.next(User.start(link));
        shadowOf(Looper.getMainLooper()).idle();
        // the collapsing bar, shown with the toolbar inside it, draws the event's name
        CollapsingToolbarLayout bar = activity.findViewById(R.id.toolbar_layout);
        assertTrue("the event's title bar is not shown", User.visible(bar));
        assertTrue(bar.isTitleEnabled());
        assertTrue("the bar has no room for its expanded title, which it then leaves undrawn",
                bar.getHeight() - bar.getExpandedTitleMarginTop() - bar.getExpandedTitleMarginBottom() > 0);
        assertEquals("Culto de oração", bar.getTitle().toString());
        assertEquals("Encontro semanal de oração e leitura da Bíblia. Todos são bem-vindos.", text(activity, R.id.desc));
        assertEquals("Igreja da Paz", text(activity, R.id.igreja));
        assertEquals(context.getString(R.string.event_weekly), text(activity, R.id.datafTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.editButton).getVisibility()); // signed out: not the owner
        assertEquals(View.GONE, activity.findViewById(R.id.deleButton).getVisibility());

        User.tap(activity, R.id.placesIntentIn);                 // the place row opens the map
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        User.tap(activity, R.id.placesIntent);
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        User.tap(activity, R.id.fab);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(url, url.startsWith("https://events.example/app/eventos.php?"));
        assertTrue(url, url.contains("nome=Culto%20de%20oração") && url.contains("&id=evento01"));
    }


    /** The owner edits the event: its date rows open the date dialog, which goes on to the time and sets the date. */
    @Test
    public void theOwnerSetsTheStartDateInTwoSteps() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Screens.signIn("u1", "Maria");
        FirebaseDatabase.getInstance().getReference("eventos").child("evento01").child("uid").setValue("u1");
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Intent link = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("https://events.example/app/eventos.php?&id=evento01"));
        Activity event = User.next(User.start(link));
        User.tap(event, R.id.editButton);
        Activity edit = User.next(event);
        assertTrue(User.visible(edit.findViewById(R.id.dateIntent2)));
        User.tap(edit, R.id.dateIntent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(User.visible(dialog.findViewById(R.id.datePicker1)));
        User.tap(dialog.findViewById(R.id.okButton));                 // the date, then the time
        assertTrue(User.visible(dialog.findViewById(R.id.timePicker1)));
        assertTrue(User.visible(dialog.findViewById(R.id.dateLabel)));
        User.tap(dialog.findViewById(R.id.okButton));
        assertFalse(dialog.isShowing());
        assertTrue(User.visible(edit.findViewById(R.id.dataLabel)));
        assertFalse(((TextView) edit.findViewById(R.id.dataLabel)).getText().toString().isEmpty());
    }
}
