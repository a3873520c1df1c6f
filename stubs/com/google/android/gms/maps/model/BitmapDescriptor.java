/*
 * Stand-in for BitmapDescriptor of the Google Maps Android API, which needs the Google Play
 * services app that no machine here has. Written from this app's calls only: it names the
 * drawable resource a marker icon comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return "resource 0x" + Integer.toHexString(resourceId);
	}
}
