package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.PerfilFragmentTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ShowEventActivity activity = (ShowEventActivity) User.next(PerfilFragmentTest.followSplash(User.start(link)));
        shadowOf(Looper.getMainLooper()).idle();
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
}
