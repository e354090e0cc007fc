/*
 * Draws a column of three rows (previous, current and next item of a NumericWheelAdapter) and lets
 * the user change the current item by dragging, or report a row by tapping it. Every change of
 * index goes through setCurrentItem, which fits the index with fitIndex and tells the changing
 * listeners only when the value really moves. A tap tells the clicking listeners the fitted index
 * of the tapped row and leaves the current item alone. Nothing is drawn and touches are refused
 * until an adapter with at least one item is set.
 */
package com.telsarex.dw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telsarex.dw.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;

/**
 * Shows the current item between its neighbours; a vertical drag moves it by one item per row.
 */
public class WheelView extends View {

	/**
	 * Row 1, the middle one, shows the current item; rows 0 and 2 show its neighbours.
	 */
	private static final int ROWS = 3;

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mIsCyclic;
	private ArrayList<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRowHeight;
	private float mDownY;
	private float mLastY;
	private boolean mIsDragged;
	private int mTouchSlop;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				getResources().getDisplayMetrics()));
		// Used for measuring and as the touch fallback before layout; drawing and dragging
		// otherwise use the laid-out height divided by ROWS.
		mRowHeight = mPaint.getTextSize() * 1.6f;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	/**
	 * Wraps an index outside the items on a cyclic wheel and clamps it otherwise.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() <= 0) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = fitIndex(index);
		// Listeners hear only real changes, so setting the same index again, or an index that
		// clamps back to the current one, is silent.
		if (mCurrentItem != old) {
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, mCurrentItem);
			}
			invalidate();
		}
	}

	private int fitIndex(int index) {
		int count = mAdapter.getItemsCount();
		if (mIsCyclic) {
			// Java's % keeps the sign of the index, hence the second + count: with 24 items, 25
			// gives 1 and -1 gives ((-1 % 24) + 24) % 24 = 23.
			return ((index % count) + count) % count;
		}
		// With 24 items, 30 clamps to 23 and -2 to 0.
		return Math.max(0, Math.min(count - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wide enough for two digits, the adapter's usual text, with one row height of margin.
		int width = (int) (mPaint.measureText("00") + mRowHeight) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRowHeight * ROWS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() <= 0) {
			return;
		}
		float row = getHeight() / (float) ROWS;
		float x = getWidth() / 2f;
		// ascent is negative, so this baseline centres the text's height within a row.
		float baseline = (row - mPaint.ascent() - mPaint.descent()) / 2f;
		mPaint.setColor(Color.DKGRAY);
		canvas.drawLine(0, row, getWidth(), row, mPaint);
		canvas.drawLine(0, row * 2, getWidth(), row * 2, mPaint);
		for (int i = 0; i < ROWS; i++) {
			int index = mCurrentItem + i - 1;
			// On a non-cyclic wheel the row before item 0 and the row after the last item stay
			// blank.
			if (!mIsCyclic && (index < 0 || index >= mAdapter.getItemsCount())) {
				continue;
			}
			mPaint.setColor(i == 1 ? Color.BLACK : Color.GRAY);
			mPaint.setFakeBoldText(i == 1);
			canvas.drawText(mAdapter.getItemText(fitIndex(index)), x, row * i + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() <= 0) {
			return false;
		}
		float y = event.getY();
		float row = getHeight() > 0 ? getHeight() / (float) ROWS : mRowHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			mIsDragged = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - mDownY) > mTouchSlop) {
				mIsDragged = true;
			}
			// A finger moving up (y falling) gives positive steps and later items. The cast drops
			// partial rows: with a 100 px row, mLastY 250 and y 20, steps = (int) 2.3 = 2.
			int steps = (int) ((mLastY - y) / row);
			if (steps != 0) {
				setCurrentItem(mCurrentItem + steps);
				// Only whole rows are taken off mLastY, so in the example mLastY becomes 50 and
				// the remaining 30 px count toward the next step.
				mLastY -= steps * row;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mIsDragged) {
				// The row under the finger, clamped to 0..2 for a lift outside the view; index is
				// then the previous, current or next item.
				int tapped = Math.max(0, Math.min(ROWS - 1, (int) (y / row)));
				int index = mCurrentItem + tapped - 1;
				// On a non-cyclic wheel a tap on a blank edge row reaches no listener.
				if (mIsCyclic || (index >= 0 && index < mAdapter.getItemsCount())) {
					for (OnWheelClickedListener listener : mClickingListeners) {
						listener.onItemClicked(this, fitIndex(index));
					}
				}
			}
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
