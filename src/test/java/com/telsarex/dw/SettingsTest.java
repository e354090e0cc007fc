/*
 * Robolectric tests of the settings screen: the hour and minute wheels that show and store the
 * notification time, the check box that turns the daily alarm on or off, and the About page.
 * Leaving the screen, a pause followed by running the main looper, is when the values are stored
 * and the repeating AlarmManager alarm is set or cancelled. The alarm's saved Intent is then
 * handed to NotifyService by hand to check the notification it posts.
 */
package com.telsarex.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.notifications.NotifyService;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;
import com.telsarex.dw.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application mApp;
	private ApplicationPreferences mPrefs;
	private ShadowAlarmManager mAlarms;

	@Before
	public void setUp() {
		mApp = Device.app();
		mPrefs = ApplicationPreferences.getInstance();
		mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	}

	private static void touch(WheelView wheel, int action, float y) {
		// Down and event times are 0 and x is 10; dispatchTouchEvent takes the event through the
		// wheel's onTouchEvent.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	private WheelView wheel(Activity a, int id) {
		return (WheelView) a.findViewById(id);
	}

	private ActivityController<SettingsActivity> leave(ActivityController<SettingsActivity> c) {
		c.pause();
		// Runs what the screen posted to the main looper while pausing, so storing and scheduling
		// are done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void wheelsShowTheStoredTimeAndLeavingStoresAndSchedulesIt() {
		mPrefs.setString(ApplicationPreference.NOTIFICATION_HOUR, "22");
		mPrefs.setString(ApplicationPreference.NOTIFICATION_MINUTE, "30");
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		WheelView hour = wheel(c.get(), R.id.wvTimeHour);
		// The stored hour 22 shows as item 22, so the hour wheel's items start at 0.
		assertEquals(22, hour.getCurrentItem());
		assertEquals(30, wheel(c.get(), R.id.wvTimeMinute).getCurrentItem());
		// Notifications are on for this stored time.
		assertTrue(((CheckBox) c.get().findViewById(R.id.cbNotifications)).isChecked());

		// Dragged up three rows, the cyclic hour wheel wraps past 23 to 1; a tap on the top row selects 0.
		float row = hour.getHeight() / 3f;
		// With row r the move goes from 2.5r to -0.5r, so steps = (2.5r + 0.5r) / r = 3 and 22 + 3
		// = 25 wraps to 1 over 24 hours; three rows also pass the touch slop, so the lift is no
		// tap.
		touch(hour, MotionEvent.ACTION_DOWN, row * 2.5f);
		touch(hour, MotionEvent.ACTION_MOVE, row * 2.5f - row * 3);
		touch(hour, MotionEvent.ACTION_UP, row * 2.5f - row * 3);
		assertEquals(1, hour.getCurrentItem());
		// At 0.5r the tap lands on row 0, the item before 1, which is 0.
		touch(hour, MotionEvent.ACTION_DOWN, row * 0.5f);
		touch(hour, MotionEvent.ACTION_UP, row * 0.5f);
		// Set directly; a programmatic change also reaches what is stored on leaving.
		wheel(c.get(), R.id.wvTimeMinute).setCurrentItem(5);
		leave(c);

		// Stored as plain decimals, "0" and "5", not as the wheels' two-digit texts.
		assertEquals("0", mPrefs.get(ApplicationPreference.NOTIFICATION_HOUR));
		assertEquals("5", mPrefs.get(ApplicationPreference.NOTIFICATION_MINUTE));
		ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The alarm is the next 00:05 still to come, never one in the past.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		// It repeats daily.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

		// The alarm, delivered, posts the notification.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Flags 0 and start id 1, as the system would deliver the alarm.
		Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(mApp.getString(R.string.lcw), n.extras.getString(Notification.EXTRA_TITLE));
		// The notification text is today's weekday name in English.
		assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()),
				n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void switchingOffCancelsTheAlarm() {
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		wheel(c.get(), R.id.wvTimeMinute).setCurrentItem(45);
		// Leaving once schedules the alarm; resuming brings the screen back for the switch-off.
		leave(c).resume();
		assertEquals(1, mAlarms.getScheduledAlarms().size());
		// The box starts checked, so this click clears it.
		c.get().findViewById(R.id.cbNotifications).performClick();
		leave(c);
		assertEquals("false", mPrefs.get(ApplicationPreference.TURN_NOTIFICATIONS));
		// Leaving with the box clear cancels the alarm set before.
		assertEquals(0, mAlarms.getScheduledAlarms().size());
	}

	@Test
	public void aboutOpensFromSettingsAndShowsTheTextAsHtml() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.llAbout).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());

		Activity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		// The About text is given to the WebView as HTML data, read back here.
		String html = shadowOf((WebView) about.findViewById(R.id.wvInfo)).getLastLoadData().data;
		assertTrue(html.contains("<b>Maple Studio</b>"));
		assertTrue(html.contains("<i>DailyWisdom app</i>"));
		assertTrue(html.contains(about.getString(R.string.bible_copyrights)));
		about.findViewById(R.id.imgvBook).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		about.findViewById(R.id.llBack).performClick();
		// The back control finishes the About screen.
		assertTrue(about.isFinishing());
	}
}
