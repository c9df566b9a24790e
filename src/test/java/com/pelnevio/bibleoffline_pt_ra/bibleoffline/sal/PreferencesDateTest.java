/*
 * Checks that PreferencesDate starts on today when no date is stored, keeps a chosen date as
 * unpadded "day-month-year" text with a 1-based month, reads each part back from that text, and
 * turns it into the same Date that parsing "05-03-1990" as dd-MM-yyyy gives.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesDateTest {

    @Test
    public void birthDateIsKeptAsDayMonthYearText() throws Exception {
        PreferencesDate preference = new PreferencesDate(RuntimeEnvironment.getApplication());
        // nothing chosen yet: the dialog opens on today
        Calendar today = Calendar.getInstance();
        String date = preference.getDate();
        assertEquals(today.get(Calendar.YEAR), preference.getYear(date));
        // Calendar months run 0 to 11 while the preference gives 1 to 12, hence the +1.
        assertEquals(today.get(Calendar.MONTH) + 1, preference.getMonth(date));

        // what DatePreferenceDialog stores after OK (month 1-12)
        preference.setDate("5-3-1990");
        // Stored without leading zeros: day 5, month 3 is "5-3-1990", not "05-03-1990".
        assertEquals("5-3-1990", preference.getDate());
        assertEquals(5, preference.getDay(preference.getDate()));
        assertEquals(3, preference.getMonth(preference.getDate()));
        assertEquals(1990, preference.getYear(preference.getDate()));
        // the form sends it parsed as dd-MM-yyyy
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse("05-03-1990"), preference.getDateValue());
    }
}
