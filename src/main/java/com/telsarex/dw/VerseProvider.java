/*
 * Serves a home-screen widget's list a single row, filled from the verse that
 * RandomData.getWidgetVerse returns. The verse is fetched on onCreate and again on every
 * onDataSetChanged, so a refresh of the widget picks up whatever verse is current then. The list
 * has one row while a verse is held and none while it is null.
 */
package com.telsarex.dw;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.randomize.RandomData;

/**
 * The widget list's factory: one row with the widget's current verse.
 */
public class VerseProvider implements RemoteViewsFactory {
	private Context mContext;
	/**
	 * Replaced on each onCreate and onDataSetChanged; getCount and getViewAt read only this field.
	 */
	private Verse mVerse;

	public VerseProvider(Context context, Intent intent) {
		mContext = context;
	}

	@Override
	public void onCreate() {
		mVerse = RandomData.getWidgetVerse();
	}

	@Override
	public void onDataSetChanged() {
		mVerse = RandomData.getWidgetVerse();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		// With no verse the list is empty, so no row is asked for and getViewAt never reads a null
		// verse.
		return mVerse == null ? 0 : 1;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Every row is built new from the current verse; the position is not used because there is
		// only row 0.
		RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.lv_item_widget);
		row.setTextViewText(R.id.txtvAuthor, mVerse.getIntro());
		row.setTextViewText(R.id.txtvContent, mVerse.getVerse());
		row.setTextViewText(R.id.txtvSource, mVerse.getReference());
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions, and row 0 may hold a different verse after each refresh.
		return false;
	}
}
