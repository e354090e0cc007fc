/*
 * Holds the settings file name and the default for each preference that has not been stored yet.
 * Every default is a string, including numbers and booleans, and callers parse it themselves.
 */
package com.telsarex.dw.preferences;

public class DefaultApplicationPreferences {

	public static final String DEFAULT_LANGUAGE = "pl";
	public static final String PREFERENCES_NAME = "app_preferences";
	public static final String DEFAULT_TIME = "1991-1-1";
	public static final String DEFAULT_VERSE = "10";
	public static final String DEFAULT_RECENT_VERSE = "1";
	public static final String DEFAULT_WIDGET_VERSE = "10";
	
	public static final String DEFAULT_NOTIFICATION_HOUR = "9";
	public static final String DEFAULT_NOTIFICATION_MINUTE = "00";
	public static final String DEFAULT_TURN_NOTIFICATIONS = "true";
	public static final String DEFAULT_SET_FIRST_NOTIFICATIONS = "true";
}
