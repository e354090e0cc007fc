// Stand-in for the Facebook SDK's SessionState (sign-in service not available here): the states a stand-in Session reaches.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED
}
