package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;





import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SAL teacher form: sending it without the terms and answers stores no teacher and opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class SalFormActivityTest {
    private static SalFormActivity send() {
        SalFormActivity activity = Robolectric.buildActivity(SalFormActivity.class).setup().get();
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        Preference button = form.findPreference("sal_enviar_button");
        button.performClick();
        return activity;
    }

    @Test
    public void incompleteFormIsNotSent() {
        SalFormActivity activity = send();

        assertFalse(activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("sal_professor", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
