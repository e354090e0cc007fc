// Stand-in for the Facebook SDK's HttpMethod (sign-in service not available here): the Graph call methods.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
