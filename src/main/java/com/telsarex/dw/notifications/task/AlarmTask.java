/*
 * Schedules a repeating daily RTC_WAKEUP alarm that starts NotifyService with INTENT_NOTIFY set to
 * true. The time of day comes from the NOTIFICATION_HOUR and NOTIFICATION_MINUTE preferences. If
 * that time has already passed today, the first firing is pushed one day later.
 */
package com.telsarex.dw.notifications.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telsarex.dw.notifications.NotifyService;
import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;

import java.util.Calendar;

public class AlarmTask implements Runnable {

	private AlarmManager mAlarmManager;
	private Context mContext;

	public AlarmTask(Context context) {
		this.mContext = context;
		this.mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public void run() {
		Intent intentToFire = new Intent(mContext, NotifyService.class);
		intentToFire.putExtra(NotifyService.INTENT_NOTIFY, true);
		// With request code 0 and no flags, the same intent yields the same PendingIntent, so
		// scheduling again replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0,
				intentToFire, 0);

		ApplicationPreferences appPrefs = ApplicationPreferences.getInstance();
		String hourString = appPrefs
				.get(ApplicationPreference.NOTIFICATION_HOUR);
		String minuteString = appPrefs
				.get(ApplicationPreference.NOTIFICATION_MINUTE);

		// Throws NumberFormatException if a stored value is not an integer. The hour is expected
		// in the range 0-23.
		int hour = Integer.parseInt(hourString);
		int minute = Integer.parseInt(minuteString);
		Calendar alarmStartTime = Calendar.getInstance();

		int h = 0;
		// Converts the 24-hour value to HOUR plus the AM_PM setting below. For example, 21 becomes
		// HOUR 9 with PM, and 0 becomes HOUR 0 with AM.
		if(hour < 12){
			h = hour;
		} else {
			h = hour - 12;
		}
		alarmStartTime.set(Calendar.HOUR, h);
		alarmStartTime.set(Calendar.MINUTE, minute);
		alarmStartTime.set(Calendar.SECOND, 0);
		alarmStartTime.set(Calendar.AM_PM, (hour < 12) ? Calendar.AM
				: Calendar.PM);
		Calendar now = Calendar.getInstance();
		// Today's alarm time has already passed, start tomorrow
		if (alarmStartTime.get(Calendar.HOUR_OF_DAY) <= now.get(Calendar.HOUR_OF_DAY)
				&& (alarmStartTime.get(Calendar.HOUR_OF_DAY) != now.get(Calendar.HOUR_OF_DAY)
				|| alarmStartTime.get(Calendar.MINUTE) <= now
						.get(Calendar.MINUTE))) {
			// For example, with the alarm at 9:00, a current time of 9:00 or 10:15 takes this
			// branch, while 8:59 takes the other.
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					alarmStartTime.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					pendingIntent);
		}
	}
}
