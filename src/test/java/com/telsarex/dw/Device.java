package com.telsarex.dw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;

import com.facebook.Session;
import com.telsarex.dw.db.DWDBHelper;
import com.telsarex.dw.notifications.ScheduleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What a phone gives the app and Robolectric does not: a signed package and a bound ScheduleService, and
 * a new process for each test (Robolectric keeps the app's static fields from test to test).
 */
public class Device {
	public static Application app() {
		clear(DWDBHelper.class, "sInstance");
		clear(Session.class, "active");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		ScheduleService service = Robolectric.setupService(ScheduleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
				service.onBind(new Intent()));
		return app;
	}

	private static void clear(Class<?> owner, String field) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			if (f.get(null) instanceof AutoCloseable)
				((AutoCloseable) f.get(null)).close();
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
