// Stand-in for the Facebook SDK's Response (sign-in service not available here): the code and body of a stand-in Graph call.
package com.facebook;

public class Response {
	private final int code;
	private final String body;

	Response(int code, String body) {
		this.code = code;
		this.body = body;
	}

	@Override
	public String toString() {
		return "{Response:  responseCode: " + code + ", body: " + body + "}";
	}
}
