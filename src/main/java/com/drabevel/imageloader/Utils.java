package com.drabevel.imageloader;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks for the photo gallery. They block, so call them off the main thread.
 */
public class Utils {

	/**
	 * True when the server answers 200 to a HEAD request for url; any other code or an error
	 * gives false.
	 */
	public static boolean exists(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("HEAD");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			int code = con.getResponseCode();
			con.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
