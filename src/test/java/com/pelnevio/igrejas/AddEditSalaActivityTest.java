package com.pelnevio.igrejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.R;

import ids.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEditSalaActivityTest {

    @Test
    public void prayerRoomFormShowsItsToolbarAndTheButtonAnswers() {
        AddEditSalaActivity activity = Robolectric.buildActivity(AddEditSalaActivity.class).setup().get();
        // the layout's toolbar is the action bar
        assertNotNull(activity.getSupportActionBar());
        activity.findViewById(ViewIds.salaFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertEquals("Replace with your own action", message.getText().toString());
    }
}
