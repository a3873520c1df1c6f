/*
 * Stand-in for Response of the Facebook SDK 3, a sign-in and sharing service this build does not
 * reach. Written from this app's calls only: what a Request's callback receives; here always an
 * error, since no request is ever sent.
 */
package com.facebook;

public class Response {

	private final Request request;
	private final String error;

	Response(Request request, String error) {
		this.request = request;
		this.error = error;
	}

	@Override
	public String toString() {
		return "Response(stand-in){request: " + request + ", error: " + error + "}";
	}
}
