/*
 * Stand-in for SessionState of the Facebook SDK 3, a sign-in service this build does not reach.
 * Written from this app's calls only: the states a stand-in Session passes through.
 */
package com.facebook;

public enum SessionState {
	/** Built, not yet asked to open. */
	CREATED(false, false),
	/** An open request is being handled. */
	OPENING(false, false),
	/** The sign-in did not succeed; the session is closed for good. */
	CLOSED_LOGIN_FAILED(false, true);

	private final boolean opened;
	private final boolean closed;

	SessionState(boolean opened, boolean closed) {
		this.opened = opened;
		this.closed = closed;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}
}
