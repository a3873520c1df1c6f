/*
 * Stand-in for Marker of the Google Maps Android API, which needs the Google Play services app
 * that no machine here has. Written from this app's calls only: a marker GoogleMap keeps, made
 * from the options at the time it was added (later changes to the options do not move it).
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/**
	 * Made by GoogleMap.addMarker. A marker needs a position, as on the real service.
	 */
	public Marker(MarkerOptions options) {
		if (options.position == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(title != null ? title : "(untitled)").append(" @ ").append(position);
		if (snippet != null && !snippet.equals(title)) {
			sb.append(" - ").append(snippet);
		}
		if (icon != null) {
			sb.append(" [").append(icon).append(']');
		}
		return sb.toString();
	}
}
