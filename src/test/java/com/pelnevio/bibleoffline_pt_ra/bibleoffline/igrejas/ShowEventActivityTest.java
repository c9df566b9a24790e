package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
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
        Intent intent = new Intent(context, ShowEventActivity.class).putExtra("id", "evento01");
        ShowEventActivity activity = Robolectric.buildActivity(ShowEventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Encontro semanal de oração e leitura da Bíblia. Todos são bem-vindos.", text(activity, R.id.desc));
        assertEquals("Igreja da Paz", text(activity, R.id.igreja));
        assertEquals(context.getString(R.string.event_weekly), text(activity, R.id.datafTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.editButton).getVisibility()); // signed out: not the owner
        assertEquals(View.GONE, activity.findViewById(R.id.deleButton).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(url, url.startsWith("https://events.example/app/eventos.php?"));
        assertTrue(url, url.contains("nome=Culto%20de%20oração") && url.contains("&id=evento01"));
    }
}
