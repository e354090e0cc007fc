/*
 * Keys for stored settings; ApplicationPreferences stores each value under its constant's name.
 */
package com.telsarex.dw.preferences;

public enum ApplicationPreference {
	LANGUAGE, VERSE_ID, TIME, ENGLISH_NUMBER_OF_ROWS, SET_NUMBER_OF_ROWS,
	RECENT_VERSE, NOTIFICATION_HOUR, NOTIFICATION_MINUTE, TURN_NOTIFICATIONS,
	SET_FIRST_NOTIFICATIONS, WIDGET_VERSE
}
