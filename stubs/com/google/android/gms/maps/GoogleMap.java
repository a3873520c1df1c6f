/*
 * Stand-in for GoogleMap of the Google Maps Android API, which needs the Google Play services app
 * that no machine here has. Written from this app's calls only: it draws no map; it keeps the
 * markers added and the camera's target and zoom, which SupportMapFragment's placeholder view
 * shows as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	/** The zoom range of the placeholder camera: 0 shows the whole world. */
	static final float MIN_ZOOM = 0f;
	static final float MAX_ZOOM = 21f;

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng target;
	private float zoom = MIN_ZOOM;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private Runnable changeListener;

	GoogleMap() {
	}

	/** SupportMapFragment refreshes its placeholder through this after each change. */
	void setChangeListener(Runnable listener) {
		changeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		changed();
	}

	public void setMapType(int type) {
		mapType = type;
		changed();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		changed();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	/** No animation here: the camera lands at once, so the last update given wins. */
	public void animateCamera(CameraUpdate update) {
		apply(update);
	}

	private void apply(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoomLevel)) {
			zoom = update.zoomLevel;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom + update.zoomStep));
		changed();
	}

	private void changed() {
		if (changeListener != null) {
			changeListener.run();
		}
	}

	/** The placeholder's text: what the map would show. */
	String describe() {
		StringBuilder sb = new StringBuilder("Map (stand-in, no map service on this device)\n");
		sb.append(mapType == MAP_TYPE_NORMAL ? "normal map" : "map type " + mapType);
		sb.append(myLocationEnabled ? ", my location on" : "").append('\n');
		sb.append("camera: ").append(target != null ? target.toString() : "no target")
				.append(String.format(Locale.US, ", zoom %.1f", zoom));
		for (Marker m : markers) {
			sb.append("\nmarker: ").append(m);
		}
		return sb.toString();
	}
}
