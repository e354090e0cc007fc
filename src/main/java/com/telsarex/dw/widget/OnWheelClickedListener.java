/*
 * Callback for a tap on one of a wheel's rows.
 */
package com.telsarex.dw.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
