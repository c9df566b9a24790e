/*
 * Stores an int through a SeekBar added below the usual preference row. onCreateView builds the
 * row and the slider, onBindView sets the slider to currentValue, onSetInitialValue loads or seeds
 * that value, and onStopTrackingTouch commits a new one. setCurrentValue changes only the
 * displayed position; notifyChanged makes the row rebind so the slider moves.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * An int preference set with a slider under its title (font size and line spacing). The slider
 * runs from 0 to android:max (100 when unset); a value is offered to the change listener and
 * stored when the finger lifts.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final int max;
    private int currentValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The maximum is read from the XML attributes passed in, so the preference is built from a
        // preferences file. An absent android:max gives 100.
        max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    /** Moves the slider to value (the stored value is left as it is). */
    public void setCurrentValue(int value) {
        currentValue = value;
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View row = super.onCreateView(parent);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(row);
        SeekBar seekBar = new SeekBar(getContext());
        // This fixed id is how onBindView finds the slider again in the row.
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(android.R.id.progress);
        // The listener is removed while max and progress are set, so the bind itself never reaches
        // the handlers below.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(max);
        seekBar.setProgress(currentValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // On restore, currentValue is the fallback when nothing is stored. Otherwise the XML
        // default, for example 14, becomes the value and is written at once.
        currentValue = restorePersistedValue ? getPersistedInt(currentValue) : (Integer) defaultValue;
        if (!restorePersistedValue) {
            persistInt(currentValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int value = seekBar.getProgress();
        // A veto from the change listener returns the slider to the last accepted value. A drag
        // from 10 to 30 that is refused snaps back to 10 and stores nothing.
        if (callChangeListener(value)) {
            currentValue = value;
            persistInt(value);
        } else {
            seekBar.setProgress(currentValue);
        }
    }
}
