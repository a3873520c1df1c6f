package com.talvonex.maps;

/**
 * One point of a route track, in decimal degrees.
 */
public class Position {

	double lat, lon;

	public Position(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
