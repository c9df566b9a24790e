package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** The theme list of the settings screen, named in pref_general. */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context) {
        super(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
