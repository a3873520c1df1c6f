/*
 * Stand-in for Request of the Facebook SDK 3, a sign-in and sharing service this build does not
 * reach. Written from this app's calls only. No request is sent: executing one completes it on
 * the main thread with an error response.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.TreeSet;

public class Request {

	private static final String TAG = "Request(stand-in)";

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String graphPath, Bundle parameters, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
		if (parameters != null) {
			this.parameters = new Bundle(parameters);
		}
	}

	/** A photo upload to the user's photos; the image travels as the "picture" parameter. */
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, callback);
	}

	/** A copy: changes reach the request only through setParameters. */
	public Bundle getParameters() {
		return new Bundle(parameters);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
	}

	/**
	 * Sends nothing. Each request's callback is called later on the main thread with an error
	 * response: no open session when the request has none, otherwise no reachable service.
	 */
	public static void executeBatchAsync(Request... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final Request request : requests) {
			if (request == null) {
				continue;
			}
			final String error = request.session == null
					? "no open session"
					: "Facebook is not reachable in this build (stand-in SDK)";
			Log.i(TAG, request + " not sent: " + error);
			main.post(new Runnable() {
				public void run() {
					if (request.callback != null) {
						request.callback.onCompleted(new Response(request, error));
					}
				}
			});
		}
	}

	@Override
	public String toString() {
		return "Request(stand-in){" + graphPath + ", parameters " + new TreeSet<String>(parameters.keySet()) + "}";
	}
}
