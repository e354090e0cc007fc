// Stand-in for the Facebook SDK's Session (sign-in service not available here): sign-in opens at once, permission requests are granted.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	private static Session active;
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.OPENED;
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (active == null || !active.isOpened()) {
			if (!allowLoginUI)
				return null;
			active = new Session();
		}
		active.callback = callback;
		callback.call(active, active.state, null);
		return active;
	}

	public static Session getActiveSession() {
		return active;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String p : request.permissions)
			if (!permissions.contains(p))
				permissions.add(p);
		state = SessionState.OPENED_TOKEN_UPDATED;
		if (callback != null)
			callback.call(this, state, null);
	}

	/**
	 * The SDK's Session uses this to finish a login and report whether it handled the result,
	 * while this stub ignores it and returns false.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
