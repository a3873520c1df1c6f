/*
 * Stand-in for LatLng of the Google Maps Android API, which needs the Google Play services app
 * that no machine here has. Written from this app's calls only: a point in degrees.
 */
package com.google.android.gms.maps.model;

import java.util.Locale;

public final class LatLng {

	final double latitude;
	final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
	}
}
