package com.telsarex.dw.bundleconstants;

/**
 * Intent extra keys and values, and the Twitter credentials.
 */
public class Constant {
	public static final String INTENT_VERSE = "verse";
	public static final String ACTIVITY_TYPE = "activity_type";
	public static final String INTENT_RECENT = "Recent";
	public static final String WIDGET = "Widget";

	// Placeholders: no real keys are kept in the code.
	public static final String CONSUMER_KEY = "consumer-key";
	public static final String CONSUMER_SECRET = "consumer-secret";
	public static final String ACCESS_TOKEN = "access-token";
	public static final String ACCESS_TOKEN_SECRET = "access-token-secret";
}
