/*
 * Stand-in for CameraUpdateFactory of the Google Maps Android API, which needs the Google Play
 * services app that no machine here has. Written from this app's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Moves the camera's target to the point and keeps its zoom. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN, 0f);
	}

	/** One zoom level closer, target kept. */
	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, Float.NaN, 1f);
	}

	/** The given zoom level, target kept. */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, 0f);
	}
}
