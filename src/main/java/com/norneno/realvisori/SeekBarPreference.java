/*
 * A Preference that adds a SeekBar under the usual title and summary and keeps an int value
 * clamped to [min, max]. The bar itself runs from 0 to max - min and is offset by min in both
 * directions. Changes made by the user go through callChangeListener and then setValue, which
 * persists the value and rewrites the summary.
 */
package com.norneno.realvisori;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference with a seek bar. Its value is persisted as an int under its key; android:max and
 * min (app namespace) come from the XML, and the summary shows the value.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";
	int min = 0, max = 100, value = 0;
	String base_summary;
	SeekBar bar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = attrs.getAttributeIntValue(NS_ANDROID, "max", 100);
		// min is read as an attribute with no namespace; when it is absent, the range starts at 0.
		min = attrs.getAttributeIntValue(null, "min", 0);
		base_summary = getSummary() == null ? "" : getSummary().toString();
	}

	@Override
	protected Object onGetDefaultValue(android.content.res.TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object def) {
		// On restore, the persisted int is used, or the current value when nothing is stored.
		value = restore ? getPersistedInt(value) : (def instanceof Integer ? (Integer) def : value);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(LinearLayout.VERTICAL);
		View v = super.onCreateView(parent);
		l.addView(v);
		bar = new SeekBar(getContext());
		// For example, min 10 and max 60 give a bar of 0..50, on which the value 25 sits at
		// progress 15.
		bar.setMax(max - min);
		l.addView(bar);
		return l;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The listener is detached while the progress is set, so binding the view does not report
		// a change.
		bar.setOnSeekBarChangeListener(null);
		bar.setProgress(value - min);
		bar.setOnSeekBarChangeListener(this);
		bar.setEnabled(isEnabled());
	}

	/** The value as the summary shows it. */
	String value_text(int v) {
		return String.valueOf(v);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int v) {
		// For example, 80 with max 60 is stored as 60, and the summary becomes "60" plus the base
		// summary on a second line.
		value = Math.max(min, Math.min(max, v));
		persistInt(value);
		setSummary(value_text(value) + (base_summary.length() > 0 ? "\n" + base_summary : ""));
		if (bar != null) bar.setProgress(value - min);
	}

	public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
		if (!fromUser) return;
		int v = progress + min;
		// A change listener that returns false vetoes the move, and the value stays as it was.
		if (callChangeListener(v)) setValue(v);
	}

	public void onStartTrackingTouch(SeekBar s) {
	}

	public void onStopTrackingTouch(SeekBar s) {
	}
}
