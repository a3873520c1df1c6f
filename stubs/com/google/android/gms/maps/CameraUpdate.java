/*
 * Stand-in for CameraUpdate of the Google Maps Android API, which needs the Google Play services
 * app that no machine here has. Written from this app's calls only: one change of the camera
 * (a new target, a zoom step or a zoom level), made by CameraUpdateFactory and applied by
 * GoogleMap.moveCamera / animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	/** The new target, or null to keep the current one. */
	final LatLng target;
	/** The new zoom level, or NaN to keep the current one. */
	final float zoomLevel;
	/** Added to the zoom after zoomLevel is applied. */
	final float zoomStep;

	CameraUpdate(LatLng target, float zoomLevel, float zoomStep) {
		this.target = target;
		this.zoomLevel = zoomLevel;
		this.zoomStep = zoomStep;
	}
}
