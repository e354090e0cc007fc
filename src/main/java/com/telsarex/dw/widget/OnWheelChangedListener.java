/*
 * Callback for a wheel whose current item has changed.
 */
package com.telsarex.dw.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
