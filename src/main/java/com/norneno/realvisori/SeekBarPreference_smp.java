package com.norneno.realvisori;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

/** The microphone level bar of the sound detector page: moved by the level, red over the threshold. */
public class SeekBarPreference_smp extends SeekBarPreference {

	public SeekBarPreference_smp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void on_change_seekbar2(int level) {
		value = Math.max(min, Math.min(max, level));
		setSummary(value_text(value));
		if (bar != null) bar.setProgress(value - min);
	}

	public void set_right_seekbar_color(boolean over_threshold) {
		if (bar != null)
			bar.getProgressDrawable().setColorFilter(over_threshold ? Color.RED : Color.GREEN, PorterDuff.Mode.SRC_IN);
	}
}
