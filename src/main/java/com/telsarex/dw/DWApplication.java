package com.telsarex.dw;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have no Context of their own.
 */
public class DWApplication extends Application {
	private static Context sContext;

	// Set as soon as the application has its context, before any receiver is created.
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sContext = this;
	}

	public static Context getAppContext() {
		return sContext;
	}
}
