/*
 * On every broadcast it receives, stores the language code of the current default Locale as the
 * LANGUAGE preference, replacing any saved value.
 */
package com.telsarex.dw.localereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarex.dw.preferences.ApplicationPreference;
import com.telsarex.dw.preferences.ApplicationPreferences;

import java.util.Locale;

public class LocaleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Locale locale = Locale.getDefault();
		ApplicationPreferences.getInstance().setString(
				ApplicationPreference.LANGUAGE, locale.getLanguage());
	}
}
