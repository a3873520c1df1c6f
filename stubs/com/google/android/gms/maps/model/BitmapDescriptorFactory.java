/*
 * Stand-in for BitmapDescriptorFactory of the Google Maps Android API, which needs the Google Play
 * services app that no machine here has. Written from this app's calls only.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** An icon taken from a drawable resource of the app; the placeholder map does not draw it. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
