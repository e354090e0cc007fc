/*
 * Lazily created singleton that reads and writes string settings in one private SharedPreferences
 * file named by PREFERENCES_NAME. Reads fall back to defaults from a map filled in the
 * constructor. Keys with no entry in that map, such as ENGLISH_NUMBER_OF_ROWS and
 * SET_NUMBER_OF_ROWS, fall back to null. Every call fetches the preferences through
 * DWApplication's context, so that context must exist before any read or write.
 */
package com.telsarex.dw.preferences;

import static com.telsarex.dw.preferences.ApplicationPreference.*;
import static com.telsarex.dw.preferences.DefaultApplicationPreferences.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telsarex.dw.DWApplication;

import java.util.HashMap;

public class ApplicationPreferences {
	private static ApplicationPreferences sManager;
	// Map of default values for preferences
	private HashMap<ApplicationPreference, String> defaultsHashMap = new HashMap<ApplicationPreference, String>();

	// private constructor
	private ApplicationPreferences() {
		defaultsHashMap.put(VERSE_ID, DEFAULT_VERSE);
		defaultsHashMap.put(LANGUAGE, DEFAULT_LANGUAGE);
		defaultsHashMap.put(TIME, DEFAULT_TIME);
		defaultsHashMap.put(RECENT_VERSE, DEFAULT_RECENT_VERSE);
		defaultsHashMap.put(NOTIFICATION_HOUR, DEFAULT_NOTIFICATION_HOUR);
		defaultsHashMap.put(NOTIFICATION_MINUTE, DEFAULT_NOTIFICATION_MINUTE);
		defaultsHashMap.put(TURN_NOTIFICATIONS, DEFAULT_TURN_NOTIFICATIONS);
		defaultsHashMap.put(SET_FIRST_NOTIFICATIONS,
				DEFAULT_SET_FIRST_NOTIFICATIONS);
		defaultsHashMap.put(WIDGET_VERSE, DEFAULT_WIDGET_VERSE);
	}

	public static ApplicationPreferences getInstance() {
		if (sManager == null) {
			sManager = new ApplicationPreferences();
		}
		return sManager;
	}

	/*
	 * For simplicity only string
	 */
	public void setString(ApplicationPreference key, String value) {
		SharedPreferences preferences = DWApplication.getAppContext()
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The stored key is the constant's name, so renaming a constant leaves values saved under
		// the old name unreachable.
		editor.putString(key.toString(), value);
		// commit writes synchronously before returning, so a following get sees the new value.
		editor.commit();
	}

	/*
	 * For simplicity only string
	 */
	public String get(ApplicationPreference key) {
		SharedPreferences preferences = DWApplication.getAppContext()
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String defValue = defaultsHashMap.get(key);
		return preferences.getString(key.toString(), defValue);
	}
}
