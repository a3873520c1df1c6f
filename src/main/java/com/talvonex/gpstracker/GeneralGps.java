/*
 * Keeps app-wide GPS state in static fields and offers helpers that use it.
 * MyLocationEscursioneService's listener writes the user's position through setMyLatitude and
 * setMyLongitude. The getOrderedList methods read that position to compute each point's distance
 * and sort by it. Track totals grow call by call: totalDis adds segment lengths in kilometres and
 * totalAltitude adds climbs in metres, both held in static fields that persist across calls. dis
 * and disgeod share one spherical distance formula, checkMyPosition tests a point against the
 * fixed bounding box, and getPoster draws a share image and writes it to external storage through
 * savebitmap.
 */
package com.talvonex.gpstracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import com.drabevel.sibillini.R;
import com.drabevel.sibillini.entity.GenericInfo;
import com.drabevel.sibillini.entity.InfoEscursioni;
import com.drabevel.sibillini.entity.InfoTurismo;
import com.drabevel.sibillini.model.General;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeneralGps {

	/**
	 * Replaced on every getInstance call, even when the instance already exists, so it holds the
	 * most recently passed Context.
	 */
	public static Context context;

	/* Bounding box of the covered area */
	static double NORTH = 43.135624695324;
	static double EAST = 13.376998393754;
	static double SOUTH = 42.6939266669;
	static double WEST = 13.017674903092;

	/**
	 * When true, the location listener in MyLocationEscursioneService broadcasts each fix; when
	 * false it only updates myLatitude and myLongitude.
	 */
	static boolean startReceiver = false;

	/**
	 * Zero stands for no fix yet: the ordering methods skip distance work unless both myLatitude
	 * and myLongitude are nonzero.
	 */
	public static double myLatitude = 0;
	public static double myLongitude = 0;
	public static double myAltitude = 0;

	// VARIABILI PER GESTIONE DEL TRACCIATO GPS
	public static double actualLat = 0;
	public static double actualLong = 0;
	/**
	 * Set by totalDis to its first coordinate pair after each segment is added.
	 */
	public static double lastLong = 0;
	public static double lastLat = 0;

	/**
	 * Working values for totalAltitude; lastAlt of 0 means there is no previous reading yet, and
	 * totalAlt holds the summed climb in metres.
	 */
	public static double actualAlt = 0;
	public static double lastAlt = 0;
	public static double totalAlt = 0;

	public static boolean start = false;
	public static boolean pause = false;

	private static GeneralGps instance = null;

	/**
	 * Running track length in kilometres, since dis uses an Earth radius of 6371; it is stored
	 * unrounded, and only the value totalDis returns is rounded.
	 */
	public static double totalDistance = 0;

	private GeneralGps() {
	}

	/**
	 * <b>Description</b> This method is used to initialize the class.
	 * 
	 * @param cn
	 *            : the activity Context
	 * @return Classe instance
	 */

	public static GeneralGps getInstance(Context cn) {

		/* Store context */
		context = cn;

		// All state is static, so the single instance carries no data of its own.
		if (instance == null) {
			instance = new GeneralGps();
		}

		return instance;
	}

	public static boolean isStartReceiver() {
		return startReceiver;
	}

	public static void setStartReceiver(boolean sReceiver) {
		startReceiver = sReceiver;

	}

	public static boolean isStart() {
		Log.i("CEHCK START", "" + start);
		return start;
	}

	public static void setStart(boolean start) {
		GeneralGps.start = start;
		Log.i("SET START", "" + start);
	}

	public static boolean isPause() {
		return pause;
	}

	public static void setPause(boolean pause) {
		GeneralGps.pause = pause;
		Log.i("SET PAUSE", "" + pause);
	}

	public static double getNORTH() {
		return NORTH;
	}

	public static double getEAST() {
		return EAST;
	}

	public static double getSOUTH() {
		return SOUTH;
	}

	public static double getWEST() {
		return WEST;
	}

	public static Double getMyLatitude() {
		return myLatitude;
	}

	public static void setMyLatitude(Double myLatitude) {
		GeneralGps.myLatitude = myLatitude;
	}

	public static Double getMyLongitude() {
		return myLongitude;
	}

	public static void setMyLongitude(Double myLongitude) {
		GeneralGps.myLongitude = myLongitude;
	}

	public static double getMyAltitude() {
		return myAltitude;
	}

	public static void setMyAltitude(double myAltitude) {
		GeneralGps.myAltitude = myAltitude;
	}

	/**
	 * Adds only rises to totalAlt; drops just move the baseline. Example from lastAlt 0: readings
	 * 500, 520, 510, 530 give baseline 500, then +20, baseline 510, then +20, so totalAlt is 40.
	 */
	public static void totalAltitude(double alt) {

		actualAlt = alt;

		// A stored altitude of exactly 0 also counts as no baseline, so the next reading becomes
		// the baseline without adding anything.
		if (lastAlt != 0) {
			if (lastAlt < actualAlt) {
				totalAlt = totalAlt + (actualAlt - lastAlt);
				lastAlt = actualAlt;
			} else {
				lastAlt = actualAlt;
			}
		} else {
			lastAlt = actualAlt;
		}

	}

	public static String getTotalAlt() {
		// Rounds to two decimals: 40.456 becomes 4045.6, rounds to 4046, and returns "40.46 m".
		return Math.round(totalAlt * 100.0) / 100.0 + " m";
	}

	/**
	 * Sorts the given list in place and returns the same list. With no fix, or with order 0, every
	 * distance is set to 0 and the order is left as it was.
	 */
	public static List<GenericInfo> getOrderedListGeneric(
			List<GenericInfo> lista, int order) {

		if (myLatitude != 0 && myLongitude != 0 && order != 0) {

			/* CALCOLO LA DISTANCE PER OGNI MARKER */
			for (int i = 0; i < lista.size(); i++) {
				if (lista.get(i).getLatitudine() != 0
						&& lista.get(i).getLongitudine() != 0) {

					// disgeod returns kilometres rounded to two decimals.
					lista.get(i).setDistance(
							disgeod(lista.get(i).getLatitudine(),
									lista.get(i).getLongitudine(), myLatitude,
									myLongitude));
				} else {
					// Items without coordinates get 1000000 km so they sort after any real point.
					lista.get(i).setDistance(1000000);
				}

			}

			/* ORDINO I PUNTI SULLA BASE DELLA ASC DISTANCE */
			Collections.sort(lista, new Comparator<GenericInfo>() {

				@Override
				public int compare(GenericInfo m1, GenericInfo m2) {
					// Sorts by ascending distance; Collections.sort is stable, so equal distances
					// keep their earlier relative order.
					return Double.compare(m1.getDistance(), m2.getDistance());
				}

			});

		} else {

			for (int i = 0; i < lista.size(); i++) {

				lista.get(i).setDistance(0);

			}

		}

		return lista;
	}

	/* ORDINO LA LISTA SULLA BASE DELLA DISTANZA DALL'UTENTE */
	public static List<InfoTurismo> getOrderedListTurismo(
			List<InfoTurismo> lista) {

		// Same steps as getOrderedListGeneric, without the order switch: a fix alone decides
		// whether the list is sorted.
		if (myLatitude != 0 && myLongitude != 0) {

			/* CALCOLO LA DISTANCE PER OGNI MARKER */
			for (int i = 0; i < lista.size(); i++) {
				if (lista.get(i).getLatitudine() != 0
						&& lista.get(i).getLongitudine() != 0) {

					lista.get(i).setDistance(
							disgeod(lista.get(i).getLatitudine(),
									lista.get(i).getLongitudine(), myLatitude,
									myLongitude));
				} else {
					lista.get(i).setDistance(1000000);
				}

			}

			/* ORDINO I PUNTI SULLA BASE DELLA ASC DISTANCE */
			Collections.sort(lista, new Comparator<InfoTurismo>() {

				@Override
				public int compare(InfoTurismo m1, InfoTurismo m2) {
					return Double.compare(m1.getDistance(), m2.getDistance());
				}

			});

		} else {

			for (int i = 0; i < lista.size(); i++) {

				lista.get(i).setDistance(0);

			}

		}

		return lista;
	}

	/* ORDINO LA LISTA SULLA BASE DELLA DISTANZA DALL'UTENTE */
	public static List<InfoEscursioni> getOrderedListEscursioni(
			List<InfoEscursioni> lista) {

		// Same steps as getOrderedListTurismo, for excursion items.
		if (myLatitude != 0 && myLongitude != 0) {

			/* CALCOLO LA DISTANCE PER OGNI MARKER */
			for (int i = 0; i < lista.size(); i++) {
				if (lista.get(i).getLatitudine() != 0
						&& lista.get(i).getLongitudine() != 0) {

					lista.get(i).setDistance(
							disgeod(lista.get(i).getLatitudine(),
									lista.get(i).getLongitudine(), myLatitude,
									myLongitude));
				} else {
					lista.get(i).setDistance(1000000);
				}

			}

			/* ORDINO I PUNTI SULLA BASE DELLA ASC DISTANCE */
			Collections.sort(lista, new Comparator<InfoEscursioni>() {

				@Override
				public int compare(InfoEscursioni m1, InfoEscursioni m2) {
					return Double.compare(m1.getDistance(), m2.getDistance());
				}

			});

		} else {

			for (int i = 0; i < lista.size(); i++) {

				lista.get(i).setDistance(0);

			}

		}

		return lista;
	}

	public static double getActualLat() {
		return actualLat;
	}

	public static void setActualLat(double actualLat) {
		GeneralGps.actualLat = actualLat;
	}

	public static double getActualLong() {
		return actualLong;
	}

	public static void setActualLong(double actualLong) {
		GeneralGps.actualLong = actualLong;
	}

	/**
	 * Adds the great-circle length from A to B to totalDistance and returns the total rounded to
	 * two decimals, so 1.23456 returns 1.23. A segment that yields NaN adds 0, since dis maps NaN
	 * to 0.
	 */
	public static double totalDis(double latA, double lonA, double latB,
			double lonB) {

		totalDistance = totalDistance + dis(latA, lonA, latB, lonB);

		Log.i("DISTANCE", "" + totalDistance);
		Log.i("GPS", "lastLat " + lastLat + " lastLong " + lastLong);

		// The log above prints the previous lastLat and lastLong before they are replaced by point
		// A.
		lastLat = latA;
		lastLong = lonA;

		return Math.round(totalDistance * 100.0) / 100.0;
	}

	/**
	 * Spherical law of cosines: converts degrees to radians, takes the central angle with acos and
	 * multiplies it by R. Example: latitude 43.00 to 43.01 at the same longitude gives about
	 * 0.0001745 rad, so about 1.11 km.
	 */
	public static double dis(double latA, double lonA, double latB, double lonB) {

		double R = 6371;
		double pigreco = 3.1415927;
		double lat_alfa = pigreco * latA / 180;
		double lat_beta = pigreco * latB / 180;

		double lon_alfa = pigreco * lonA / 180;
		double lon_beta = pigreco * lonB / 180;

		double fi = Math.abs(lon_alfa - lon_beta);
		double p = Math.acos(Math.sin(lat_beta) * Math.sin(lat_alfa)
				+ Math.cos(lat_beta) * Math.cos(lat_alfa) * Math.cos(fi));
		double d = p * R;

		Log.i("DISTANCE minor", d + "");

		// When rounding pushes the acos argument just above 1, as for two identical points, acos
		// returns NaN; using 0 keeps totalDistance a number.
		if (Double.isNaN(d)) {
			d = 0;
		}

		return d;
	}

	/**
	 * Same formula as dis, but the result is rounded to two decimals and is not logged.
	 */
	public static double disgeod(double latA, double lonA, double latB,
			double lonB) {

		double R = 6371;
		double pigreco = 3.1415927;
		double lat_alfa = pigreco * latA / 180;
		double lat_beta = pigreco * latB / 180;

		double lon_alfa = pigreco * lonA / 180;
		double lon_beta = pigreco * lonB / 180;

		double fi = Math.abs(lon_alfa - lon_beta);
		double p = Math.acos(Math.sin(lat_beta) * Math.sin(lat_alfa)
				+ Math.cos(lat_beta) * Math.cos(lat_alfa) * Math.cos(fi));
		double d = p * R;

		return Math.round(d * 100.0) / 100.0;
	}

	/**
	 * True only when the point lies inside the bounding box, edges included: 43.0, 13.2 is inside,
	 * while 43.2, 13.2 fails the NORTH test.
	 */
	public static boolean checkMyPosition(double lat, double lon) {

		Log.i("LAT", "" + lat);
		Log.i("Lon", "" + lon);

		if (lat <= NORTH && lat >= SOUTH) {
			if (lon <= EAST && lon >= WEST) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Writes the bitmap as filename.png in the external storage root, deleting any file of that
	 * name first. Exceptions are printed and the File is returned in any case.
	 */
	public static File savebitmap(String filename, Bitmap bitmap) {

		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		OutputStream outStream = null;

		File file = new File(extStorageDirectory, filename + ".png");
		if (file.exists()) {
	         file.delete();
	         file = new File(extStorageDirectory, filename + ".png");
	         Log.e("file exist", "" + file + ",Bitmap= " + filename);
		}
	    try {
	         outStream = new FileOutputStream(file);
	         // PNG is lossless, so the quality argument of 100 has no effect.
	         bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	         outStream.flush();
	         outStream.close();

	    } catch (Exception e) {
	         e.printStackTrace();
	    }

		Log.e("file", "" + file);
		return file;
	}
	
	/**
	 * Builds the share poster and returns the bitmap. It picks the background by language, where 0
	 * selects back_share_ita and any other value back_share_en. It then scales the background,
	 * draws the four strings and saves the result as post.png.
	 */
	public static Bitmap getPoster(Context cnt, String titolo, String distanza, String tempo, String altitudine) {
		
		Bitmap sb;
		
		if (General.getLanguage() == 0) {
			// copy with mutable true is needed because a Canvas can only draw into a mutable
			// bitmap, and decoded resources are immutable.
			sb = BitmapFactory.decodeResource(cnt.getResources(), R.raw.back_share_ita).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			sb = BitmapFactory.decodeResource(cnt.getResources(), R.raw.back_share_en).copy(Bitmap.Config.ARGB_8888, true);
		}
		
		// All text positions below are pixel coordinates within this 250 by 355 size.
		sb = Bitmap.createScaledBitmap(sb, 250, 355, false);
		
		Canvas c = new Canvas(sb);
		
		Typeface font = Typeface.createFromAsset(cnt.getResources().getAssets(), "fonts/helvetica.ttf");
	    Typeface bold = Typeface.create(font, Typeface.BOLD);

	    
	    /*TEXT PAINT*/
	    Paint paint = new Paint();
	    paint.setTypeface(bold);
	    paint.setAntiAlias(true);
	    paint.setColor(Color.WHITE);
	    paint.setStyle(Style.FILL);
	    paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
	    paint.setTextSize(15);
	    
	    
	    /*TITLE PAINT*/
	    Paint titlePaint = new Paint();
	    titlePaint.setTypeface(bold);
	    titlePaint.setAntiAlias(true);
	    titlePaint.setColor(Color.WHITE);
	    titlePaint.setStyle(Style.FILL);
	    titlePaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
	    
	    
	    /*SET TITLE FONT SIZE*/
	    float titleSize = 15;
	    // Titles longer than 39 characters drop from size 15 to 9; the text is still drawn on one
	    // line without wrapping.
	    if (titolo.length()>39) {
	    	titleSize = 9;
	    }
	    titlePaint.setTextSize(titleSize);
	    
	    // The y values are text baselines, and x is the left edge of each string.
	    c.drawText(titolo, 10, 90, titlePaint);
	    c.drawText(distanza, 190, 180, paint);
	    c.drawText(altitudine, 190, 245, paint);
	    c.drawText(tempo, 155, 310, paint);
		
		// Saves a copy on every call, replacing any earlier post.png; the returned File is not
		// kept here.
		savebitmap("post", sb);
	    
		return sb;
	}
}
