package com.drabevel.imageloader;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks for the photo gallery. They block, so call them off the main thread.
 */
public class Utils {

	private static final int TIMEOUT = 10000;

	/**
	 * True when the server answers 200 for url. A HEAD request is tried first; a server that
	 * refuses HEAD (405 or 501) is asked again with GET. Any other code or error gives false.
	 */
	public static boolean exists(String url) {
		try {
			int code = responseCode(url, "HEAD");
			if (code == HttpURLConnection.HTTP_BAD_METHOD || code == HttpURLConnection.HTTP_NOT_IMPLEMENTED)
				code = responseCode(url, "GET");
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

	private static int responseCode(String url, String method) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod(method);
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setInstanceFollowRedirects(true);
			return con.getResponseCode();
		} finally {
			con.disconnect();
		}
	}
}
