/*
 * Holds one parsed route: a name, four bound values and an ordered list of track points, with
 * setters that take text and parse it into doubles.
 */
package com.talvonex.maps;

import java.util.ArrayList;
import java.util.List;

public class Route {
	
	double nord, sud, east, west;
	String name;
	List<Position> track;
	
	public Route(){ 
		nord = 0.0;
		sud=0.0; 
		east=0.0; 
		west=0.0;
		name = "";
		track = new ArrayList<Position>();
	}
	
	public double getNord() {
		return nord;
	}
	public void setNord(String nord) {
		this.nord = Double.parseDouble(nord);
	}
	public double getSud() {
		return sud;
	}
	public void setSud(String sud) {
		this.sud = Double.parseDouble(sud);
	}
	public double getEast() {
		return east;
	}
	public void setEast(String east) {
		this.east = Double.parseDouble(east);
	}
	public double getWest() {
		return west;
	}
	public void setWest(String west) {
		this.west = Double.parseDouble(west);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public List<Position> getTrack() {
		return track;
	}
	/**
	 * Appends and never replaces: each call adds one Position at the end of the track, and a pair
	 * is skipped when either string is empty. Non-numeric text throws NumberFormatException from
	 * parseDouble.
	 */
	public void setTrack(String lat, String lon) {
		if(!lat.equalsIgnoreCase("") && !lon.equalsIgnoreCase("")){
			track.add(new Position(Double.parseDouble(lat),Double.parseDouble(lon)));
		}
	}
}
