/*
 * Robolectric tests of app start-up: the launcher activity is the splash screen, which stores the
 * device language and starts the main screen exactly once, either after a real-time delay or at
 * once on a tap. The main screen shows a verse and schedules the daily NotifyService alarm at hour
 * 9, and a locale-change broadcast replaces the stored language.
 */
package com.telsarex.dw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.notifications.NotifyService;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Builds the activity the manifest marks as launcher, so the test follows the real entry point
	 * instead of naming SplashActivity.
	 */
	private Activity launch() throws Exception {
		Application app = Device.app();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launcherShowsSplashThenMainScreen() throws Exception {
		Activity splash = launch();
		assertEquals(SplashActivity.class, splash.getClass());
		assertEquals(Locale.getDefault().getLanguage(), ApplicationPreferences.getInstance().get(ApplicationPreference.LANGUAGE));
		ShadowActivity shadow = shadowOf(splash);
		// Nothing starts right after setup, so the main screen waits for the timer.
		assertNull(shadow.getNextStartedActivity());

		// This is real time, since the splash waits on its own thread, and the test only passes if
		// that delay is under 2.5 seconds.
		Thread.sleep(2500);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		splash.findViewById(R.id.rlSplash).performClick();
		assertNull(shadow.getNextStartedActivity());

		// Robolectric only records the started intent, so the main activity is built from it here.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		String theme = ((TextView) main.findViewById(R.id.txtvTheme)).getText().toString();
		String verse = ((TextView) main.findViewById(R.id.txtvContent)).getText().toString();
		String reference = ((TextView) main.findViewById(R.id.txtvSource)).getText().toString();
		System.out.println("Main screen\n  theme: " + theme + "\n  verse: " + verse + "\n  reference: " + reference);
		assertEquals(false, verse.isEmpty());

		// The first run schedules the daily notification at the default 9:00.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextScheduledAlarm also removes the alarm from the shadow's list.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(NotifyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Only the hour is checked, so a 9:00 trigger today or tomorrow both pass.
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void tapOpensMainAtOnceAndOnlyOnce() throws Exception {
		Activity splash = launch();
		splash.findViewById(R.id.rlSplash).performClick();
		// The tap also wakes the timer thread, which may be the one that starts it.
		Thread.sleep(200);
		ShadowActivity shadow = shadowOf(splash);
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Waiting past the delay shows that the timer does not start the main screen again after
		// the tap did.
		Thread.sleep(2500);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void localeChangeStoresNewLanguage() {
		Application app = Device.app();
		// The broadcast carries no locale, so the stored "de" must come from this default.
		Locale.setDefault(Locale.GERMAN);
		app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("de", ApplicationPreferences.getInstance().get(ApplicationPreference.LANGUAGE));
	}
}
