package com.telsarex.dw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;

import com.telsarex.dw.notifications.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What a phone gives the app and Robolectric does not: a signed package and a bound ScheduleService.
 */
public class Device {
	public static Application app() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		ScheduleService service = Robolectric.setupService(ScheduleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
				service.onBind(new Intent()));
		return app;
	}
}
