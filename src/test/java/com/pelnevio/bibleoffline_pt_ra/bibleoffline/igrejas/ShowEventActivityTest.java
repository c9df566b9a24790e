/*
 * Robolectric tests for the event screen reached from an event link. The link is set as the data
 * of the app's launcher Intent, and User.next(User.start(link)) gives the ShowEventActivity, as
 * the casts and the instanceof check require. Event data is read from the Firebase Realtime
 * Database under eventos/<id>, and each test sets up Picasso's content provider first. The tests
 * check the collapsing title bar, the text fields, the map and share Intents, and that edit and
 * delete stay hidden when signed out. They also check that a removed event leaves the screen open,
 * and that the owner's date edit goes through a date step, then a time step, and saves the hour.
 */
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

import java.util.Calendar;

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
        // PicassoProvider is where Picasso gets its Context, so it must be registered before the
        // screen loads the event image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The image URL has its own query string with an &, so the share link has to carry it as a
        // single parameter.
        String image = "https://storage.example/v0/b/app/o/eventos%2Fevento01?alt=media&token=a1b2";
        FirebaseDatabase.getInstance().getReference("eventos/evento01/url_image").setValue(image);
        // from the event's link, which the launcher passes to the home
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Intent link = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("https://events.example/app/eventos.php?&id=evento01"));
        ShowEventActivity activity = (ShowEventActivity) User.next(User.start(link));
        // Drains main-looper callbacks so the database values have reached the views before they
        // are read.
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
        // This event's date row shows the weekly-event string from resources.
        assertEquals(context.getString(R.string.event_weekly), text(activity, R.id.datafTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.editButton).getVisibility()); // signed out: not the owner
        assertEquals(View.GONE, activity.findViewById(R.id.deleButton).getVisibility());

        User.tap(activity, R.id.placesIntentIn);                 // the place row opens the map
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        User.tap(activity, R.id.placesIntent);
        // Both place rows must start an Intent with a geo: URI.
        assertEquals("geo", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        User.tap(activity, R.id.fab);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser. The real send Intent is its EXTRA_INTENT, and the link
        // is that Intent's EXTRA_TEXT.
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(url, url.startsWith("https://events.example/app/eventos.php?"));
        // In the name, spaces appear as %20 while the accented letters stay unencoded.
        assertTrue(url, url.contains("nome=Culto%20de%20oração") && url.contains("&id=evento01"));
        // getQueryParameter decodes the value, so an unescaped & inside it would end the url
        // parameter at the token.
        assertEquals(url, image, Uri.parse(url).getQueryParameter("url"));   // its "&token=" stays in the image URL
    }

    /** A shared link whose event has since been deleted opens an empty event screen, which stays open. */
    @Test
    public void aLinkToADeletedEventKeepsTheScreenOpen() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The event node is removed before the launch, so the link's id points to no data.
        FirebaseDatabase.getInstance().getReference("eventos/evento01").removeValue();
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Intent link = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("https://events.example/app/eventos.php?&id=evento01"));
        Activity event = User.next(User.start(link));
        User.idle();
        assertTrue(event instanceof ShowEventActivity);
        // The screen stays on the stack after pending work has run instead of closing itself.
        assertFalse(event.isFinishing());
    }


    /** The owner edits the event: its date rows open the date dialog, which goes on to the time and sets the date. */
    @Test
    public void theOwnerSetsTheStartDateInTwoSteps() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Signs in as u1 and sets u1 as the event's uid, so this user owns it and the edit button
        // is shown.
        Screens.signIn("u1", "Maria");
        FirebaseDatabase.getInstance().getReference("eventos").child("evento01").child("uid").setValue("u1");
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.JANUARY, 1, 15, 0, 0);                 // an event at 15:00
        // Milliseconds are cleared so the stored start time is exact to the second.
        start.set(Calendar.MILLISECOND, 0);
        FirebaseDatabase.getInstance().getReference("eventos/evento01/dataini").setValue(start.getTimeInMillis());
        context.getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Intent link = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .setData(Uri.parse("https://events.example/app/eventos.php?&id=evento01"));
        Activity event = User.next(User.start(link));
        // The owner's edit button opens the edit screen, which User.next returns.
        User.tap(event, R.id.editButton);
        Activity edit = User.next(event);
        // The second date row is shown on the edit screen before either date is touched.
        assertTrue(User.visible(edit.findViewById(R.id.dateIntent2)));
        User.tap(edit, R.id.dateIntent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(User.visible(dialog.findViewById(R.id.datePicker1)));
        User.tap(dialog.findViewById(R.id.okButton));                 // the date, then the time
        assertTrue(User.visible(dialog.findViewById(R.id.timePicker1)));
        assertTrue(User.visible(dialog.findViewById(R.id.dateLabel)));
        User.tap(dialog.findViewById(R.id.okButton));
        // The first OK only swaps the date picker for the time picker and a date label; the second
        // one closes the dialog.
        assertFalse(dialog.isShowing());
        assertTrue(User.visible(edit.findViewById(R.id.dataLabel)));
        String label = ((TextView) edit.findViewById(R.id.dataLabel)).getText().toString();
        assertTrue(label, label.contains("15:00"));                   // the time kept as shown, on a 24-hour clock
        User.tap(edit, R.id.salvarButton);
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(((Number) Screens.read(
                FirebaseDatabase.getInstance().getReference("eventos/evento01/dataini"))).longValue());
        // The saved value is read back with a Calendar in the default time zone, and the start
        // hour must still be 15.
        assertEquals(15, saved.get(Calendar.HOUR_OF_DAY));
    }
}
