package com.talvonex.maps;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a GPX raw resource into a Route: the track points in document order, the route name and
 * its bounds.
 */
public class ParserGpx {

	Context cnt;

	public ParserGpx(Context context) {
		cnt = context;
	}

	/**
	 * Every trkpt of every track segment becomes one point of the route. The name is the first
	 * name found under metadata or trk (names of waypoints and points are ignored). The bounds are
	 * those of the file's bounds element when all four of its values are numbers, otherwise they
	 * are computed from the points. On a read or parse error, or when no raw resource has this id
	 * (0 included), the stack trace is printed and the route keeps what was read before the error,
	 * so it may have no points at all.
	 */
	public Route parseGpx(int rawResId) {
		Route route = new Route();
		boolean boundsFound = false;
		InputStream is = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();

			is = cnt.getResources().openRawResource(rawResId);
			// null lets the parser take the encoding from the XML declaration (UTF-8 when none).
			xpp.setInput(is, null);

			// Names of the open elements, so a name or a bounds element can be told apart by its
			// parent.
			ArrayList<String> open = new ArrayList<String>();

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = localName(xpp.getName());
					String parent = open.isEmpty() ? "" : open.get(open.size() - 1);

					if (tag.equalsIgnoreCase("trkpt")) {
						String lat = xpp.getAttributeValue("", "lat");
						String lon = xpp.getAttributeValue("", "lon");
						// A point missing a coordinate is passed as "", which Route skips.
						try {
							route.setTrack(lat == null ? "" : lat.trim(), lon == null ? "" : lon.trim());
						} catch (NumberFormatException e) {
							Log.w("ParserGpx", "trkpt skipped: lat " + lat + " lon " + lon);
						}
					} else if (tag.equalsIgnoreCase("bounds") && !boundsFound
							&& (parent.equalsIgnoreCase("metadata") || parent.equalsIgnoreCase("gpx"))) {
						boundsFound = setBounds(route,
								xpp.getAttributeValue("", "maxlat"),
								xpp.getAttributeValue("", "minlat"),
								xpp.getAttributeValue("", "maxlon"),
								xpp.getAttributeValue("", "minlon"));
					}
					open.add(tag);
				} else if (eventType == XmlPullParser.TEXT) {
					int size = open.size();
					if (size >= 2 && route.getName().equalsIgnoreCase("")
							&& open.get(size - 1).equalsIgnoreCase("name")
							&& (open.get(size - 2).equalsIgnoreCase("metadata")
									|| open.get(size - 2).equalsIgnoreCase("trk"))) {
						route.setName(xpp.getText().trim());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (!open.isEmpty()) {
						open.remove(open.size() - 1);
					}
				}
				eventType = xpp.next();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		if (!boundsFound && route.getTrack().size() > 0) {
			double nord = -90.0, sud = 90.0, east = -180.0, west = 180.0;
			for (Position p : route.getTrack()) {
				nord = Math.max(nord, p.getLat());
				sud = Math.min(sud, p.getLat());
				east = Math.max(east, p.getLon());
				west = Math.min(west, p.getLon());
			}
			route.setNord(String.valueOf(nord));
			route.setSud(String.valueOf(sud));
			route.setEast(String.valueOf(east));
			route.setWest(String.valueOf(west));
		}
		return route;
	}

	/**
	 * Sets the four bounds only when all of them are numbers, so the route never mixes bounds of
	 * the file with computed ones. Returns whether they were set.
	 */
	private boolean setBounds(Route route, String nord, String sud, String east, String west) {
		if (nord == null || sud == null || east == null || west == null) {
			return false;
		}
		try {
			Double.parseDouble(nord.trim());
			Double.parseDouble(sud.trim());
			Double.parseDouble(east.trim());
			Double.parseDouble(west.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		route.setNord(nord.trim());
		route.setSud(sud.trim());
		route.setEast(east.trim());
		route.setWest(west.trim());
		return true;
	}

	/**
	 * The parser is not namespace aware, so a prefixed tag such as "gpx:trkpt" keeps its prefix;
	 * only the part after the colon is compared.
	 */
	private String localName(String name) {
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}
}
