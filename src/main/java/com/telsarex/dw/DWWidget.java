/*
 * Home-screen widget provider that shows the current verse from RandomData in a list backed by
 * DWWidgetService and wires seven tap targets. Three buttons and the star send broadcasts back to
 * this class; onReceive moves RandomData to the next, previous or today's verse, or toggles the
 * favourite, then redraws every widget through onUpdate. Share, recent and favourites open
 * activities directly. onEnabled schedules a daily AlarmManagerWidget broadcast, and onDisabled
 * cancels it by rebuilding the same PendingIntent.
 */
package com.telsarex.dw;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.randomize.RandomData;

import java.util.Calendar;

@SuppressLint("NewApi") public class DWWidget extends AppWidgetProvider {
	/**
	 * Actions put on the click intents; onReceive compares incoming actions against them, so each
	 * value must stay distinct from the others.
	 */
	public static String NEXT = "next";
	public static String PREVIOUS = "previous";
	public static String TODAY = "today";
	public static String FAVOURITE_ADD = "favouriteAdd";
	public static String SHARE = "share";
	public static String RECENT = "recent";
	public static String FAVOURITE = "favourite";
	public static Verse mVerse;
	static {
		mVerse = RandomData.getWidgetVerse();
	}

	@Override
	public void onDisabled(Context context) {
		// Built like the one in onEnabled, with the same target class, request code 0 and no
		// action, so that cancel matches and removes that alarm.
		Intent intent = new Intent(context, AlarmManagerWidget.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pending);
		super.onDisabled(context);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmManagerWidget.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// HOUR 0 with AM_PM set to PM gives 12:00 noon of the current day; from there the alarm
		// repeats every INTERVAL_DAY and wakes the device (RTC_WAKEUP).
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.AM_PM, Calendar.PM);
		
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		for (int id : appWidgetIds){
			// The launcher looks up R.layout.widget_lcw in this literal package, so it must match
			// the installed app's package name.
			RemoteViews widgetView = new RemoteViews("com.telsarex.dailywisdom", R.layout.widget_lcw);
			Verse verse = RandomData.getWidgetVerse();
			// Without a verse, the list, theme and star keep the layout's defaults, and only the
			// buttons below are wired.
			if (verse != null) {
				Intent intent = new Intent(context, DWWidgetService.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		        widgetView.setRemoteAdapter(id, R.id.lvContent, intent);
                widgetView.setTextViewText(R.id.txtvTheme, verse.getTheme());
		        // Tells the host to reload the list from its factory, so a changed verse appears.
		        appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.lvContent);
				
				if (DWDBHelper.getInstance(DWApplication.getAppContext()).isFavouriteVerse(verse)) {
					widgetView.setBitmap(R.id.imgvStar, "setImageBitmap", BitmapFactory.decodeResource(DWApplication.getAppContext().getResources(), R.drawable.star_favourite_active));
				}
				else {
					widgetView.setBitmap(R.id.imgvStar, "setImageBitmap", BitmapFactory.decodeResource(DWApplication.getAppContext().getResources(), R.drawable.star_favourite));					
				}
			}
			
			Intent next = new Intent(context, DWWidget.class);
			next.setAction(NEXT);
			// All broadcast PendingIntents here use request code 0; they stay distinct only
			// because each intent carries its own action.
			PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, next, 0);
			widgetView.setOnClickPendingIntent(R.id.imgvNext, nextPendingIntent);
			
			Intent previous = new Intent(context, DWWidget.class);
			previous.setAction(PREVIOUS);
			PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0, previous, 0);
			widgetView.setOnClickPendingIntent(R.id.imgvPrevious, previousPendingIntent);
			
			Intent today = new Intent(context, DWWidget.class);
			today.setAction(TODAY);
			PendingIntent todayPendingIntent = PendingIntent.getBroadcast(context, 0, today, 0);
			widgetView.setOnClickPendingIntent(R.id.imgvToday, todayPendingIntent);
			
			Intent sharing = new Intent(context, WidgetShareActivity.class);
			// The verse is read now, when the views are built, so tapping share later sends the
			// verse that was current at the last redraw.
			sharing.putExtra(Constant.INTENT_VERSE, RandomData.getWidgetVerse());
			sharing.putExtra(Constant.ACTIVITY_TYPE, Constant.WIDGET);
			sharing.setAction(SHARE);
			// FLAG_UPDATE_CURRENT, or the PendingIntent made first keeps its verse extra.
			PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, sharing, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetView.setOnClickPendingIntent(R.id.imgvShare, sharePendingIntent);
			
			Intent recent = new Intent(context, RecentActivity.class);
			recent.setAction(RECENT);
			PendingIntent recentPendingIntent = PendingIntent.getActivity(context, 0, recent, 0);
			widgetView.setOnClickPendingIntent(R.id.imgvRecent, recentPendingIntent);
			
			Intent favourite = new Intent(context, FavouritesActivity.class);
			favourite.setAction(FAVOURITE);
			PendingIntent favouritePendingIntent = PendingIntent.getActivity(context, 0, favourite, 0);
			widgetView.setOnClickPendingIntent(R.id.imgvFavourites, favouritePendingIntent);
					
			Intent favouriteAdd = new Intent(context, DWWidget.class);
			favouriteAdd.setAction(FAVOURITE_ADD);
			PendingIntent favouriteAddPendingIntent = PendingIntent.getBroadcast(context, 0, favouriteAdd, 0);
			widgetView.setOnClickPendingIntent(R.id.imgvStar, favouriteAddPendingIntent);
			
			appWidgetManager.updateAppWidget(id, widgetView);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// System widget broadcasts also pass through here; an action that matches none of the
		// constants goes straight to the redraw.
		if (intent.getAction() != null) {
			if (intent.getAction().equals(NEXT)) {
				RandomData.getNextWidgetVerse();
			}
			else if (intent.getAction().equals(PREVIOUS)) {
				RandomData.getPreviousWidgetVerse();
			}
			else if (intent.getAction().equals(TODAY)) {
				RandomData.getVerseForDay();
			}
			else if (intent.getAction().equals(FAVOURITE_ADD)) {
				DWDBHelper helper = DWDBHelper.getInstance(DWApplication.getAppContext());
				Verse verse = RandomData.getWidgetVerse();
			
				// Tapping the star toggles it: a verse already in favourites is removed, and
				// otherwise it is added.
				if (helper.isFavouriteVerse(verse)) {				
					helper.removeFavouriteVerse(verse);
				} else {
					helper.addFavouriteVerse(verse);
				}
			}
		}
		
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName("com.telsarex.dailywisdom", DWWidget.class.getName());
		// Redraws every widget after any received intent, so the new verse or star state shows at
		// once.
		onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
		
		// Passed on last, so the base class still handles the standard widget broadcasts, which
		// may call onUpdate a second time.
		super.onReceive(context, intent);
	}
	
}
