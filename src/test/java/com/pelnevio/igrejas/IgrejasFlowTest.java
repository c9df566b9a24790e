/*
 * Follows three floating buttons in a row. Each screen is built from the intent the previous one
 * started, as the shadow recorded it, so its extras pass through unchanged. The last button is
 * checked by the snackbar text it shows.
 */
package com.pelnevio.igrejas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Churches screen → prayer-room screen (two tabs) → new room form, each opened by its floating button. */
@RunWith(RobolectricTestRunner.class)
public class IgrejasFlowTest {

    @Test
    public void floatingButtonsLeadFromChurchesToANewPrayerRoom() {
        IgrejasMainActivity churches = Robolectric.buildActivity(IgrejasMainActivity.class).setup().get();
        churches.findViewById(R.id.igrejasFab).performClick();
        Intent toPrayer = shadowOf(churches).getNextStartedActivity();
        assertEquals(OracaoMainActivity.class.getName(), toPrayer.getComponent().getClassName());

        OracaoMainActivity prayer = Robolectric.buildActivity(OracaoMainActivity.class, toPrayer).setup().get();
        // The prayer screen's strings and ids live in the igrejas resource class, not the app's R,
        // so they are qualified in full.
        assertEquals(prayer.getString(com.pelnevio.bibleoffline_pt_mulher.igrejas.R.string.relogiooracao),
                prayer.getSupportActionBar().getTitle().toString());
        TabLayout tabs = prayer.findViewById(com.pelnevio.bibleoffline_pt_mulher.igrejas.R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        prayer.findViewById(com.pelnevio.bibleoffline_pt_mulher.igrejas.R.id.fab).performClick();
        Intent toRoom = shadowOf(prayer).getNextStartedActivity();
        assertEquals(AddEditSalaActivity.class.getName(), toRoom.getComponent().getClassName());

        AddEditSalaActivity room = Robolectric.buildActivity(AddEditSalaActivity.class, toRoom).setup().get();
        room.findViewById(R.id.salaFab).performClick();
        // Idle so the snackbar is shown before its text view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = room.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Replace with your own action", message.getText().toString());
    }
}
