/*
 * Robolectric tests of the home-screen widget: all widgets show one verse held in the WIDGET_VERSE
 * preference, and their buttons step, star, reset or share that verse or open other screens.
 * addWidgets must run first, as it fills the fields that tap, send and assertShows use. Enabling
 * the widget schedules a daily noon alarm that returns all widgets to the day's verse, and
 * disabling cancels it.
 */
package com.telsarex.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.bundleconstants.Constant;
import com.telsarex.dw.datamodel.Verse;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;
import com.telsarex.dw.randomize.RandomData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	/**
	 * lists[i] is the list factory for the widget ids[i], so assertShows can check each widget's
	 * row.
	 */
	private RemoteViewsFactory[] lists;

	/** Adds widgets and, as the launcher would, gets each one's list from DWWidgetService. */
	private int[] addWidgets(int count) {
		app = Device.app();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		int[] ids = widgets.createWidgets(DWWidget.class, R.layout.widget_lcw, count);
		lists = new RemoteViewsFactory[count];
		for (int i = 0; i < count; i++) {
			lists[i] = Robolectric.setupService(DWWidgetService.class).onGetViewFactory(
					new Intent(app, DWWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[i]));
			lists[i].onCreate();
		}
		return ids;
	}

	private void tap(int widget, int button) {
		widgets.getViewFor(widget).findViewById(button).performClick();
		// Draining the looper lets the work the click posts finish before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String pref(ApplicationPreference key) {
		return ApplicationPreferences.getInstance().get(key);
	}

	/** Every widget shows the verse with that id: theme, star and (through its service) the list row. */
	private void assertShows(int[] ids, String verseId, boolean star) {
		Verse verse = DWDBHelper.getInstance(app).getVerseByID(verseId);
		// One preference holds the verse for all widgets, so checking it once covers every widget.
		assertEquals(verseId, pref(ApplicationPreference.WIDGET_VERSE));
		assertEquals(star, DWDBHelper.getInstance(app).isFavouriteVerse(verse));
		for (int i = 0; i < ids.length; i++) {
			View view = widgets.getViewFor(ids[i]);
			assertEquals(verse.getTheme(), ((TextView) view.findViewById(R.id.txtvTheme)).getText().toString());
			BitmapDrawable image = (BitmapDrawable) ((ImageView) view.findViewById(R.id.imgvStar)).getDrawable();
			assertEquals(star ? R.drawable.star_favourite_active : R.drawable.star_favourite,
					shadowOf(image.getBitmap()).getCreatedFromResId());
			// The factory reloads only on onDataSetChanged, and must then hold exactly one row.
			lists[i].onDataSetChanged();
			assertEquals(1, lists[i].getCount());
			// apply inflates the row's RemoteViews into a real view so its text can be read.
			View row = lists[i].getViewAt(0).apply(app, null);
			assertEquals(verse.getVerse(), ((TextView) row.findViewById(R.id.txtvContent)).getText().toString());
			assertEquals(verse.getReference(), ((TextView) row.findViewById(R.id.txtvSource)).getText().toString());
		}
	}

	@Test
	public void buttonsChangeWhatEveryWidgetShows() {
		int[] ids = addWidgets(2);
		assertShows(ids, "10", false);
		// 60 verses: 50 ids back or forward, wrapping once past either end
		int[] buttons = { R.id.imgvPrevious, R.id.imgvNext, R.id.imgvNext, R.id.imgvPrevious };
		// From 10, previous gives 10-50+60=20, next gives 20+50-60=10, next gives 60, and previous
		// gives 60-50=10.
		String[] shown = { "20", "10", "60", "10" };
		for (int i = 0; i < buttons.length; i++) {
			// Taps alternate between the two widgets, and both widgets must follow each tap.
			tap(ids[i % 2], buttons[i]);
			assertShows(ids, shown[i], false);
		}
		tap(ids[1], R.id.imgvStar);
		assertShows(ids, "10", true);
		tap(ids[0], R.id.imgvStar);
		assertShows(ids, "10", false);

		tap(ids[0], R.id.imgvNext);
		tap(ids[1], R.id.imgvToday);
		// Today returns to the day's verse in VERSE_ID, whatever next had shown.
		assertShows(ids, pref(ApplicationPreference.VERSE_ID), false);

		tap(ids[0], R.id.imgvRecent);
		// Recent and Favourites start their activities through the application, which is where
		// this shadow records them.
		assertEquals(RecentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(ids[1], R.id.imgvFavourites);
		assertEquals(FavouritesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, DWWidget.class)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noonAlarmMovesWidgetsToDayVerseUntilDisabled() throws Exception {
		int[] ids = addWidgets(2);
		// enabled at 6 o'clock local time, so that noon cannot come from the clock's half of the day
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset (42-hour)%24-12 puts local time at 6: UTC hour 0 gives GMT+6, UTC hour 10
		// gives GMT-4, and UTC hour 20 gives GMT+10, where it is 6 the next day.
		TimeZone zone = TimeZone.getDefault(), morning = TimeZone.getTimeZone(String.format("GMT%+d", (42 - hour) % 24 - 12));
		TimeZone.setDefault(morning);
		try {
			send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		} finally {
			// The zone is put back even if the broadcast throws, so only the enable handler sees
			// the 6 o'clock zone.
			TimeZone.setDefault(zone);
		}
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// peek leaves the alarm scheduled, so the null after disabling shows that it was
		// cancelled.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance(morning);
		at.setTimeInMillis(alarm.triggerAtTime);
		// Read in the morning zone, the trigger must be exactly noon to the second.
		assertEquals("12:00:00", String.format("%tT", at));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

		// Stepping away first makes the alarm's return to the day's verse visible.
		tap(ids[0], R.id.imgvNext);
		// as on a phone, an update replaces a widget's views, click handlers and all
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		int day = Integer.parseInt(pref(ApplicationPreference.VERSE_ID));
		assertShows(ids, "" + day, false);
		tap(ids[1], R.id.imgvNext);
		// Next must still work on the rebuilt views; for example, day 15 gives (15+49)%60+1 = 5,
		// which is 15+50-60.
		assertShows(ids, "" + ((day + 49) % 60 + 1), false);

		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void shareButtonShowsDialogForWidgetVerseAndBackEndsIt() {
		int id = addWidgets(1)[0];
		tap(id, R.id.imgvNext);
		tap(id, R.id.imgvShare);
		Intent share = shadowOf(app).getNextStartedActivity();
		Verse verse = RandomData.getWidgetVerse();
		// Share passes the widget verse as a serialized Verse, compared by id.
		assertEquals(verse.getID(), ((Verse) share.getSerializableExtra(Constant.INTENT_VERSE)).getID());

		Activity activity = Robolectric.buildActivity(WidgetShareActivity.class, share).setup().get();
		// Choosing SMS in the dialog starts an activity whose text must contain the verse.
		ShadowDialog.getLatestDialog().findViewById(R.id.rlSMS).performClick();
		String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(verse.getVerse()));

		activity = Robolectric.buildActivity(WidgetShareActivity.class, share).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
