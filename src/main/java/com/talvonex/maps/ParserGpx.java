package com.talvonex.maps;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads a GPX raw resource into a Route: its track points in document order, its bounds and its
 * first name.
 */
public class ParserGpx {

	Context cnt;

	public ParserGpx(Context context) {
		cnt = context;
	}

	/**
	 * On a read or parse error, or when no raw resource has this id (0 included), the stack trace
	 * is printed and the route keeps what was read before, so it may have no points.
	 */
	public Route parseGpx(int rawResId) {
		Route route = new Route();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			InputStream is = cnt.getResources().openRawResource(rawResId);
			xpp.setInput(is, "UTF-8");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("trkpt")) {
						route.setTrack(xpp.getAttributeValue("", "lat"), xpp.getAttributeValue("", "lon"));
					} else if (xpp.getName().equalsIgnoreCase("bounds")) {
						route.setNord(xpp.getAttributeValue("", "maxlat"));
						route.setSud(xpp.getAttributeValue("", "minlat"));
						route.setEast(xpp.getAttributeValue("", "maxlon"));
						route.setWest(xpp.getAttributeValue("", "minlon"));
					} else if (xpp.getName().equalsIgnoreCase("name") && route.getName().equalsIgnoreCase("")) {
						route.setName(xpp.nextText().trim());
					}
				}
				eventType = xpp.next();
			}
			is.close();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return route;
	}
}
