/*
 * Stand-in for Session of the Facebook SDK 3, a sign-in service this build does not reach.
 * Written from this app's calls only. It opens no session: openForPublish tells the session's
 * callbacks that the login failed (OPENING, then CLOSED_LOGIN_FAILED with an exception), and there
 * is never an active session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	private static final String TAG = "Session(stand-in)";

	/** The request code a login result would come back with. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xFB;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		final Activity activity;
		SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
		int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions != null ? new ArrayList<String>(permissions)
					: Collections.<String>emptyList();
			return this;
		}
	}

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	Session(Context context) {
		this.context = context;
	}

	/** A null callback is ignored; the same callback is kept once. */
	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/**
	 * No sign-in service is reachable, so no login screen is started: the session goes to
	 * OPENING and at once to CLOSED_LOGIN_FAILED, and each callback hears of both. A session
	 * already closed stays as it is.
	 */
	public void openForPublish(OpenRequest openRequest) {
		if (state != SessionState.CREATED) {
			Log.w(TAG, "openForPublish on a session in state " + state);
			return;
		}
		Log.i(TAG, "publish login asked from "
				+ (openRequest.activity != null ? openRequest.activity.getClass().getName() : "no activity")
				+ " (" + openRequest.loginBehavior + ", permissions "
				+ openRequest.permissions + ", request code " + openRequest.requestCode
				+ "): no sign-in service, the login fails");
		setState(SessionState.OPENING, null);
		setState(SessionState.CLOSED_LOGIN_FAILED, new Exception(
				"Facebook login is not available in this build (stand-in SDK)"));
	}

	/**
	 * No login activity is ever started, so no result belongs to this session: returns false.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	/** Sessions never open here, so none is ever active. */
	public static Session getActiveSession() {
		return null;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
