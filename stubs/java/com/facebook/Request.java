// Stand-in for the Facebook SDK's Request (sign-in service not available here): POST me/feed is kept in a local feed.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
	private static final List<String> feed = Collections.synchronizedList(new ArrayList<String>());
	private final Session session;
	private final String graphPath;
	private final Bundle params;
	private final HttpMethod method;
	final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle params, HttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.params = params;
		this.method = method;
		this.callback = callback;
	}

	public static List<String> getFeed() {
		synchronized (feed) {
			return Collections.unmodifiableList(new ArrayList<String>(feed));
		}
	}

	/**
	 * Unlike the SDK, which sends any path and method to the Graph API, this stub posts nothing
	 * and answers other requests with a 400 body.
	 */
	Response run() {
		if (!"me/feed".equals(graphPath) || method != HttpMethod.POST)
			return new Response(400, "{\"error\":\"unsupported request\"}");
		if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions"))
			return new Response(403, "{\"error\":\"publish_actions not granted\"}");
		String message = params == null ? null : params.getString("message");
		if (message == null || message.isEmpty())
			return new Response(400, "{\"error\":\"empty message\"}");
		feed.add(message);
		return new Response(200, "{\"id\":\"me_" + feed.size() + "\"}");
	}
}
