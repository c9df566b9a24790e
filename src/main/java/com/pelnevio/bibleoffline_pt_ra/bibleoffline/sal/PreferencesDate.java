package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Birth-date answer of the class form. The date is kept as text "day-month-year" (month 1-12, as
 * DatePreferenceDialog writes it) under the preference's key; the date dialog is opened by the
 * form screen, which shows app.lesson.DatePreferenceDialog for this type.
 */
public class PreferencesDate extends EditTextPreference {

    private static final String FORMAT = "d-M-yyyy";

    public PreferencesDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferencesDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferencesDate(Context context) {
        super(context);
    }

    /** The stored date, or today's when none has been chosen yet. */
    public String getDate() {
        String date = getText();
        if (date == null || date.isEmpty() || getDateValue() == null) {
            return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
        }
        return date;
    }

    public void setDate(String date) {
        setText(date);
    }

    /** The stored date as a Date, or null when none (or an unreadable one) is stored. */
    public Date getDateValue() {
        String date = getText();
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getDay(String date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    /** Month of the date, 1 to 12. */
    public int getMonth(String date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public int getYear(String date) {
        return field(date, Calendar.YEAR);
    }

    private static int field(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            // an unreadable date stands for today
        }
        return calendar.get(field);
    }
}
