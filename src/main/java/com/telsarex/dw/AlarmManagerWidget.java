/*
 * Runs when the daily alarm set in DWWidget.onEnabled fires. Under a partial wake lock, it
 * refreshes every placed DWWidget so that its list, theme line and favourite star match the verse
 * RandomData holds after getVerseForDay. Each widget first gets its content views, and then
 * DWWidget.onUpdate redraws all of them with their buttons.
 */
package com.telsarex.dw;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.randomize.RandomData;

public class AlarmManagerWidget extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running, not the screen, until it is released at the end of
        // onReceive.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LCW");
        wl.acquire();
        ComponentName thisWidget = new ComponentName(context, DWWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
        // Called once, before the loop, so each widget reads the verse this call leaves current.
        RandomData.getVerseForDay();

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		for (int id : appWidgetIds) {
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_lcw);
			Verse verse = RandomData.getWidgetVerse();
			// A widget with no current verse is skipped here, and the redraw below gives it only its
			// buttons.
			if (verse != null) {
				Intent intentGV = new Intent(context, DWWidgetService.class);
		        intentGV.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		        // Setting the intent's own URI as its data makes the intent differ per widget id,
		        // since extras alone do not make intents distinct; each widget then gets its own
		        // list factory from DWWidgetService.
		        intentGV.setData(Uri.parse(intentGV.toUri(Intent.URI_INTENT_SCHEME)));
		        widgetView.setRemoteAdapter(id, R.id.lvContent, intentGV);
		        widgetView.setTextViewText(R.id.txtvTheme, verse.getTheme());
		        appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.lvContent);
				// The star image is chosen by whether the database already lists this verse as a
				// favourite.
				if (DWDBHelper.getInstance(DWApplication.getAppContext()).isFavouriteVerse(verse)) {
					widgetView.setBitmap(R.id.imgvStar, "setImageBitmap", BitmapFactory.decodeResource(DWApplication.getAppContext().getResources(), R.drawable.star_favourite_active));
				}
				else {
					widgetView.setBitmap(R.id.imgvStar, "setImageBitmap", BitmapFactory.decodeResource(DWApplication.getAppContext().getResources(), R.drawable.star_favourite));					
				}
				appWidgetManager.updateAppWidget(id, widgetView);
            }
        }
        // DWWidget's own redraw, so every widget also gets its buttons back, which the views above
        // lack.
        new DWWidget().onUpdate(context, appWidgetManager, appWidgetIds);
        wl.release();
	}
}
