/*
 * Checks the font-settings screen under Robolectric. Each test sets the widgets as a user would
 * and taps OK. It then reads what landed in the "Options" preferences and which screen the shadow
 * recorded as started next. The first test starts with empty preferences and no extras. The second
 * seeds stored values and reader extras first, so it covers the saved values that carry over and
 * the return to the verse reader.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Night mode, font size and typeface are stored on OK; the screen that opened it is reopened. */
@RunWith(RobolectricTestRunner.class)
public class FontMainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the file the screen writes on OK. Robolectric gives each test a fresh application,
     * so one test's values never reach the other.
     */
    private final SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

    @Test
    public void okStoresNightSizeAndTypefaceThenReopensTheHome() {
        FontMainActivity activity = Robolectric.buildActivity(FontMainActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.noturnoSwitch)).setChecked(true);
        activity.findViewById(R.id.buttonSerif).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBarFonte)).setProgress(22);
        // The size label follows the bar at once, before OK is tapped.
        assertEquals("22", ((TextView) activity.findViewById(R.id.textFonte)).getText().toString());
        activity.findViewById(R.id.buttonOk).performClick();

        assertEquals(1, options.getInt("modo", 0));
        assertEquals(22f, options.getFloat("fonte", 0), 0f);
        // This 3 rests on the serif tap above.
        assertEquals(3, options.getInt("fonte_tipo", 0));
        // OK closes this screen as well as starting the next one.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains("YourAppMainActivity"));
    }

    @Test
    public void nightOffRestoresTheSavedThemeAndSizeHasAFloorOfTen() {
        // modo 1 makes the switch start checked. modo2 holds the value put back into modo when
        // night goes off, and fonte_tipo 2 is a typeface already saved.
        options.edit().putInt("modo", 1).putInt("modo2", 4).putInt("fonte_tipo", 2).commit();
        // These extras mark the screen as opened from the verse reader, and OK carries the book,
        // chapter and verse back there.
        Intent fromLesson = new Intent(context, FontMainActivity.class).putExtra("bibleoffline.sal.BOL", true)
                .putExtra("bibleoffline.sal.LIVRO", "43N").putExtra("bibleoffline.sal.CAP", "3")
                .putExtra("bibleoffline.sal.VER", "16");
        FontMainActivity activity = Robolectric.buildActivity(FontMainActivity.class, fromLesson).setup().get();
        Switch night = activity.findViewById(R.id.noturnoSwitch);
        assertTrue(night.isChecked());
        night.setChecked(false);
        ((SeekBar) activity.findViewById(R.id.seekBarFonte)).setProgress(6);
        activity.findViewById(R.id.buttonOk).performClick();

        // Turning night off copies modo2 (4) into modo.
        assertEquals(4, options.getInt("modo", 0));
        assertEquals(10f, options.getFloat("fonte", 0), 0f);
        assertEquals(2, options.getInt("fonte_tipo", 0));       // no typeface tapped: the saved one stays
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextoBiblicoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("43N", back.getStringExtra("bibleoffline.sal.LIVRO"));
        assertEquals("3", back.getStringExtra("bibleoffline.sal.CAP"));
        assertEquals("16", back.getStringExtra("bibleoffline.sal.VER"));
    }
}
