/*
 * Posts one notification when started with an intent whose INTENT_NOTIFY extra is true, then stops
 * itself. The notification's title is a string resource, its text is the localized name of today's
 * weekday, and tapping it opens MainActivity. The NotificationManager is fetched in onCreate,
 * which the platform runs before onStartCommand, so showNotification can use it. Binding returns a
 * ServiceBinder that hands the caller this service instance.
 */
package com.telsarex.dw.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telsarex.dailywisdom.R;
import com.telsarex.dw.MainActivity;

import java.util.Calendar;

public class NotifyService extends Service {

	private NotificationManager mNotificationManager;
	private final IBinder mBinder = new ServiceBinder();
	public final static String INTENT_NOTIFY = "com.telsarex.lcw.service.INTENT_NOTIFY";
	/**
	 * Fixed notification id, so each new notification replaces the one already shown instead of
	 * adding another.
	 */
	private static final int NOTIFICATION = 123;

	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean notifyIntent = intent.getBooleanExtra(INTENT_NOTIFY, false);
		if (notifyIntent)
			showNotification();
		// If the process is killed, the service is not restarted until another start request
		// arrives.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class ServiceBinder extends Binder {
		NotifyService getService() {
			return NotifyService.this;
		}
	}

	private void showNotification() {
		CharSequence text = getResources().getString(R.string.lcw);
		long when = System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setContentTitle(text);
		builder.setContentText(getDay());
		builder.setContentIntent(contentIntent);
		builder.setWhen(when);
		builder.setSmallIcon(R.drawable.ic_launcher);

		Notification notification = builder.build();

		// Lights, vibration and sound use the system defaults; the flags are OR-ed into the built
		// notification's defaults field.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;

		mNotificationManager.notify(NOTIFICATION, notification);

		// The service has no further work once the notification is posted.
		stopSelf();
	}

	private String getDay() {
		Calendar now = Calendar.getInstance();
		// The day of week comes from the default calendar and time zone. The seven cases cover
		// every value Calendar defines, so the empty-string default branch is not reached.
		switch (now.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			return getApplicationContext().getResources().getString(
					R.string.monday);
		case Calendar.TUESDAY:
			return getApplicationContext().getResources().getString(
					R.string.tuesday);
		case Calendar.WEDNESDAY:
			return getApplicationContext().getResources().getString(
					R.string.wednesday);
		case Calendar.THURSDAY:
			return getApplicationContext().getResources().getString(
					R.string.thursday);
		case Calendar.FRIDAY:
			return getApplicationContext().getResources().getString(
					R.string.friday);
		case Calendar.SATURDAY:
			return getApplicationContext().getResources().getString(
					R.string.saturday);
		case Calendar.SUNDAY:
			return getApplicationContext().getResources().getString(
					R.string.sunday);
		default:
			return "";
		}
	}
}
