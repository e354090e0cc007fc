package com.telsarex.dw.widget.adapters;

import android.content.Context;

import java.util.Locale;

/**
 * Numbers from min to max as two-digit texts, item 0 being min.
 */
public class NumericWheelAdapter {

	private int mMin;
	private int mMax;

	public NumericWheelAdapter(Context context, int min, int max) {
		mMin = min;
		mMax = max;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	public String getItemText(int index) {
		return String.format(Locale.US, "%02d", mMin + index);
	}
}
