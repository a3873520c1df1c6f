/*
 * Drives the two compass screens with fake sensor events and checks the heading text they show and
 * where the needle's red tip points. Three shadow sensors are registered before each test so that
 * send can look them up. face turns a heading into accelerometer and magnetic readings for
 * CompassNew, while Compass is fed orientation readings directly. needleTurn measures drawn
 * pixels, so the checks rest on what is actually rendered.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Locale;

/** The compasses turn sensor readings into the heading text and the needle's turn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private SensorManager sensors;
	private ShadowSensorManager shadowSensors;

	/**
	 * Without addSensor the shadow manager has no default sensor of these types, so
	 * getDefaultSensor in send would give null.
	 */
	@Before
	public void sensors() {
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowSensors = shadowOf(sensors);
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	/**
	 * Locale.setDefault is JVM-wide, so the Italian locale set by one test would otherwise leak
	 * into later ones.
	 */
	@After
	public void english() {
		Locale.setDefault(Locale.US);
	}

	/** The home screen, then the intent its item at position is given. */
	private Intent fromHome(int position) {
		Activity home = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("index", 0)).setup().get();
		GridView grid = home.findViewById(R.id.home_button);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent next;
		// Drains the started intents in order, skipping FirstAlert, and returns the first other
		// one, or null when the click started nothing else.
		while ((next = shadowOf(home).getNextStartedActivity()) != null)
			if (!next.getComponent().getClassName().equals(FirstAlert.class.getName()))
				return next;
		return null;
	}

	/** A phone lying flat, facing heading degrees: gravity straight down, north ahead of it. */
	private void face(double heading) {
		double h = Math.toRadians(heading);
		send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
		// The horizontal part of the field points north in phone coordinates. At 0 it is (0, 30),
		// along the top edge. At 250, sin is about -0.94 and cos about -0.34, giving (28.2,
		// -10.3). The -40 on z is the downward part.
		send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(h)), (float) (30 * Math.cos(h)), -40f);
	}

	private void send(int type, float... values) {
		// Every event has timestamp 1 and goes to the default sensor of its type, so that type
		// must have been added in sensors().
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
	}

	private static String heading(Activity compass) {
		return ((TextView) compass.findViewById(R.id.degree)).getText().toString();
	}

	private static View needle(Activity compass) {
		ViewGroup content = compass.findViewById(R.id.contentBussola);
		// The needle is the second child of contentBussola, so this depends on the layout's child
		// order.
		return content.getChildAt(1);
	}

	/**
	 * Draws the view and returns the direction its red tip points to from the view's centre, in
	 * degrees clockwise from up (-180 to 180).
	 */
	static double needleTurn(View view) {
		int w = view.getWidth(), h = view.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		double sx = 0, sy = 0;
		int n = 0;
		// Keeps only opaque, strongly red pixels and sums their coordinates, so sx / n and sy / n
		// are the centroid of the red tip.
		for (int i = 0; i < px.length; i++)
			if (Color.alpha(px[i]) > 200 && Color.red(px[i]) > 150 && Color.green(px[i]) < 110
					&& Color.blue(px[i]) < 110) {
				sx += i % w;
				sy += i / w;
				n++;
			}
		// With n at 0 the centroid would be 0 / 0, which is NaN, so the test fails here instead.
		assertTrue("red tip drawn", n > 0);
		// y grows downward, so up is h / 2 - y. A centroid straight right of centre gives
		// atan2(dx, 0) = 90, straight left gives -90, and straight below gives 180.
		return Math.toDegrees(Math.atan2(sx / n - w / 2.0, h / 2.0 - sy / n));
	}

	@Test
	public void compassFromTheHomeShowsTheHeadingAndTurnsTheNeedle() throws Exception {
		Intent intent = fromHome(3);
		Activity compass = Robolectric.buildActivity(CompassNew.class, intent).setup().get();
		face(250);
		assertEquals("Compass\n250\u00b0 W\n", Screens.show("compass-250", compass));
		// Facing 250, north lies 360 - 250 = 110 degrees clockwise from the phone's top, within 3
		// degrees.
		assertEquals(110, needleTurn(needle(compass)), 3);
	}

	@Test
	public void orientationCompassStartedByItsIntentInItalian() throws Exception {
		Locale.setDefault(Locale.ITALY);
		fromHome(0);
		Intent intent = new Intent(app, Compass.class);
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		Activity compass = Robolectric.buildActivity(Compass.class, intent).setup().get();
		send(Sensor.TYPE_ORIENTATION, 100f, 0f, 0f);
		assertEquals("Bussola\n100\u00b0 E\n", Screens.show("compass-orientation-100", compass));
		// Orientation 100 puts north 260 degrees clockwise, which atan2 reports as -100.
		assertEquals(-100, needleTurn(needle(compass)), 3);
	}

	/** Headings in an order where each differs by more than 1 from the one before. */
	private static final int[] SECTOR_HEADINGS = { 22, 67, 23, 112, 68, 157, 113, 202, 158, 247, 203, 292, 248, 337,
			293, 359, 338 };
	/**
	 * Each entry is the point expected for the heading at the same index. The headings sit just
	 * either side of each 22.5 + 45k boundary, such as 22 N and 23 NE, or 337 NW and 338 N.
	 */
	private static final String[] SECTOR_POINTS = { "N", "NE", "NE", "E", "E", "SE", "SE", "S", "S", "SW", "SW", "W",
			"W", "NW", "NW", "N", "N" };

	@Test
	public void compassPointSectors() {
		// Both screens are alive at once, and each round sends magnetic, accelerometer and
		// orientation events, so every event reaches both.
		Activity compass = Robolectric.buildActivity(CompassNew.class).setup().get();
		Activity orientation = Robolectric.buildActivity(Compass.class).setup().get();
		for (int i = 0; i < SECTOR_HEADINGS.length; i++) {
			face(SECTOR_HEADINGS[i]);
			send(Sensor.TYPE_ORIENTATION, SECTOR_HEADINGS[i], 0f, 0f);
			// Draws the orientation needle each round. Only its red-tip check counts here, and the
			// angle is not compared.
			needleTurn(needle(orientation));
			String expected = SECTOR_HEADINGS[i] + "\u00b0 " + SECTOR_POINTS[i];
			assertEquals(expected, heading(compass));
			assertEquals(expected, heading(orientation));
		}
	}

	@Test
	public void headingHoldsWithinOneDegree() {
		Activity compass = Robolectric.buildActivity(CompassNew.class).setup().get();
		Activity orientation = Robolectric.buildActivity(Compass.class).setup().get();
		View needle = needle(compass);
		// 91 is within one degree of the shown 90, so text and needle hold. 92 is two away, so
		// both update. The last 91 is within one of 92 and holds again.
		float[] headings = { 90, 91, 92, 91 };
		String[] shown = { "90\u00b0 E", "90\u00b0 E", "92\u00b0 E", "92\u00b0 E" };
		boolean[] redrawn = { true, false, true, false };
		for (int i = 0; i < headings.length; i++) {
			// Clearing first makes wasInvalidated report only this round's events.
			shadowOf(needle).clearWasInvalidated();
			face(headings[i]);
			send(Sensor.TYPE_ORIENTATION, headings[i], 0f, 0f);
			needleTurn(needle(orientation));
			assertEquals(shown[i], heading(compass));
			assertEquals(redrawn[i], shadowOf(needle).wasInvalidated());
			assertEquals(shown[i], heading(orientation));
		}
	}
}
