/*
 * Robolectric tests, with native graphics, for RouteMapActivity, the offline excursion map, and
 * for the hike it tracks. The open helper copies the offline map file to emulated external storage
 * and starts the activity with an excursion code and name. The fix helper advances the main
 * looper's clock and pushes a GPS fix through the shadow LocationManager. Screenshots taken
 * through Screens.show are sampled at projected map points. GeneralGps's static flags, position
 * and totals are shared by the activity, the service and the tests, so reset clears them after
 * every test.
 */
package com.talvonex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevel.sibillini.CompassNew;
import com.drabevel.sibillini.R;
import com.drabevel.sibillini.Screens;
import com.talvonex.gpstracker.GeneralGps;
import com.talvonex.gpstracker.MyLocationEscursioneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The offline route map of an excursion, and the hike it tracks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteMapTest {

	@After
	public void reset() {
		GeneralGps.setStart(false);
		GeneralGps.setPause(false);
		GeneralGps.setMyLatitude(0.0);
		GeneralGps.setMyLongitude(0.0);
		GeneralGps.totalAlt = 0;
		GeneralGps.totalDistance = 0;
		GeneralGps.lastAlt = 0;
	}

	/**
	 * Holds the controller from the most recent open call, so a test can drive that activity's
	 * lifecycle later; each open call overwrites it.
	 */
	static ActivityController<RouteMapActivity> opened;

	/** The intent SchedaEscursione's navigation builds, with the offline map on the SD card. */
	static RouteMapActivity open(String code, String name) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File map = new File(Environment.getExternalStorageDirectory(), "osmdroid/mappa.mbtiles");
		// mkdirs returns true only when it creates the directory, so the map is copied only when
		// the osmdroid directory is new; otherwise Files.copy would fail on the existing file.
		if (map.getParentFile().mkdirs())
			Files.copy(new File("stubs/www/www.tilemaps.example/mappa.mbtiles").toPath(), map.toPath());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RouteMapActivity.class)
				.putExtra("code", code).putExtra("nome", name);
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views and map overlays exist on return.
		opened = Robolectric.buildActivity(RouteMapActivity.class, i).setup();
		return opened.get();
	}

	static MapView mapOf(Activity a) {
		// The MapView is the first child of the R.id.mapOffline container.
		return (MapView) ((ViewGroup) a.findViewById(R.id.mapOffline)).getChildAt(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the button's handler and any work it posts finish before the test checks the
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Ten seconds pass, then the GPS gives a fix (alt null: none) to the service. */
	public static void fix(double lat, double lon, Double alt) {
		// Moving the clock ten seconds before each fix lets timed work such as the chronometer
		// tick, and makes each fix later than the one before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		if (alt != null)
			l.setAltitude(alt);
		l.setTime(System.currentTimeMillis());
		// The fix carries both a wall-clock time and an elapsed-realtime stamp, as a real GPS fix
		// does.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Context app = RuntimeEnvironment.getApplication();
		// simulateLocation hands the fix to the listeners registered on the shadow manager; the
		// idle that follows runs whatever they post.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void startService() {
		Robolectric.buildService(MyLocationEscursioneService.class).create().startCommand(0, 1);
	}

	private static int pixel(Bitmap shot, MapView map, double lat, double lon, int dx, int dy) {
		// The geo point is projected to view pixels and shifted by the map's position in the
		// window, because the screenshot covers the whole window. The caller's dx and dy offsets
		// are then added.
		Point p = map.getProjection().toPixels(new GeoPoint(lat, lon), null);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// OR-ing in 0xFF000000 forces the alpha to opaque, so only the RGB part is compared.
		return shot.getPixel(at[0] + p.x + dx, at[1] + p.y + dy) | 0xFF000000;
	}

	private static Bitmap shot(Activity a, String name) throws Exception {
		// Screens.show writes the PNG under target/screens, and the file is then read back to
		// sample it.
		Screens.show(name, a);
		try (FileInputStream in = new FileInputStream("target/screens/" + name + ".png")) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void showsTheTrackWithItsPinsCentredOnTheStartInsideThePark() throws Exception {
		RouteMapActivity a = open("e1", "From Foce to Lake Pilato");
		assertEquals("From Foce to Lake Pilato", text(a, R.id.nomeEscursione));
		MapView map = mapOf(a);
		assertEquals(new ParserGpx(a).parseGpx(R.raw.e1).getTrack().size(),
				((PathOverlay) map.getOverlays().get(0)).getNumberOfPoints());
		// The map opens centred on the track's start, which gpxTrackNameAndBounds shows is also
		// the track's north and east bound.
		assertEquals(42.866, map.getMapCenter().getLatitude(), 1e-4);
		assertEquals(13.2915, map.getMapCenter().getLongitude(), 1e-4);

		// e1 ends at the lake: zoomed out, the start pin (green) shows at Foce and the finish pin (dark red) at the lake.
		map.getController().setZoom(13);
		map.getController().setCenter(new GeoPoint(42.842, 13.277));
		Bitmap shot = shot(a, "route-e1");
		// This samples halfway between two consecutive track points, one of them index 1
		// (42.862113), so the pixel lies on the drawn path line.
		assertEquals(0xFFF8252F, pixel(shot, map, (42.862113 + 42.858225) / 2, (13.289921 + 13.288342) / 2, 0, 0));
		// The offset of -14,-23 from the pin's geo point moves the sample from the anchor into the
		// pin's body; this pixel is on the start pin.
		assertEquals(0xFF2E9E44, pixel(shot, map, 42.866, 13.2915, -14, -23));
		// 42.813617,13.262569 is the track's south-west bound, where the finish pin stands.
		assertEquals(0xFF8B0000, pixel(shot, map, 42.813617, 13.262569, -14, -23));

		map.getController().setCenter(new GeoPoint(45.0, 10.0));
		// The point 45,10 is the one the centre button reports as outside the park, and
		// checkMyPosition returns true for it.
		assertTrue(GeneralGps.checkMyPosition(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude()));
	}

	@Test
	public void theServiceFixesMoveThePositionMarker() throws Exception {
		RouteMapActivity a = open("e3", "Monte Vettore ridge");
		// Index 3 is the position overlay. It is captured before any fix, so the assertions below
		// show the same overlay instance being updated.
		ItemizedIconOverlay<?> me = (ItemizedIconOverlay<?>) mapOf(a).getOverlays().get(3);
		startService();
		fix(42.792, 13.266, 1600.0);
		shot(a, "route-e3-me");
		assertEquals(1, me.size());
		assertEquals(42.792, me.getItem(0).getPoint().getLatitude(), 1e-6);
		fix(42.795, 13.263, 1700.0);
		shot(a, "route-e3-me-moved");
		// The size stays 1 after a second fix, so the marker moves rather than a second marker
		// being added.
		assertEquals(1, me.size());
		assertEquals(42.795, me.getItem(0).getPoint().getLatitude(), 1e-6);
		assertEquals(13.263, me.getItem(0).getPoint().getLongitude(), 1e-6);
	}

	@Test
	public void centreNeedsAFixInsideThePark() throws Exception {
		RouteMapActivity a = open("e1", "From Foce to Lake Pilato");
		// After reset the position is 0,0, which counts as no fix yet.
		click(a, R.id.centramento);
		assertEquals("Your position is not available yet. Wait for the GPS signal and try again.", dialog());
		GeneralGps.setMyLatitude(45.0);
		GeneralGps.setMyLongitude(10.0);
		click(a, R.id.centramento);
		assertEquals("Your position is outside the park's map.", dialog());
		GeneralGps.setMyLatitude(42.95);
		GeneralGps.setMyLongitude(13.30);
		click(a, R.id.centramento);
		assertEquals(42.95, mapOf(a).getMapCenter().getLatitude(), 1e-4);
		assertEquals(13.30, mapOf(a).getMapCenter().getLongitude(), 1e-4);
	}

	@Test
	public void aHikeFromPlayToShare() throws Exception {
		RouteMapActivity a = open("e1", "From Foce to Lake Pilato");
		startService();
		click(a, R.id.openMenu);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menuEscursione).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.openMenu).getVisibility());
		click(a, R.id.playEscursioni);
		// Play is refused while there is no position, so the hike does not start.
		assertEquals("Your position is not available yet. Wait for the GPS signal and try again.", dialog());
		assertFalse(GeneralGps.isStart());

		fix(42.8650, 13.2900, 950.0);
		click(a, R.id.playEscursioni);
		assertTrue(GeneralGps.isStart());
		assertEquals("Pause", text(a, R.id.textPlay));
		fix(42.8600, 13.2890, 1000.0);
		fix(42.8550, 13.2880, 1100.0);
		fix(42.8500, 13.2870, 1150.0);
		// Three fixes after play give 1.12 km, twice the roughly 0.56 km of one 0.005-degree step
		// (see totalsLeaveOutTheGroundCoveredWhilePaused). The first fix after play only starts
		// the count and adds no distance.
		assertEquals("1.12 km", text(a, R.id.distanzaEscursione));
		assertEquals("1150.0 m", text(a, R.id.altitudeEscursione));
		assertEquals("50.0 m", text(a, R.id.totAltitudeEscursione));
		// 31 seconds is the 1 second the chronometer shows on play, plus three fixes that each
		// advance the clock 10 seconds.
		assertEquals("00 : 00 : 31", text(a, R.id.cronoEscursione));

		click(a, R.id.playEscursioni);
		assertEquals("Play", text(a, R.id.textPlay));
		click(a, R.id.playEscursioni);
		assertEquals("Pause", text(a, R.id.textPlay));
		// Stop has no effect while the hike is running; it acts only once play has paused it, two
		// lines below.
		click(a, R.id.stopEscursioni);
		assertTrue(GeneralGps.isStart());
		click(a, R.id.playEscursioni);
		click(a, R.id.stopEscursioni);
		assertFalse(GeneralGps.isStart());
		assertEquals(View.GONE, a.findViewById(R.id.menuEscursione).getVisibility());
		// The stop hands the hike's formatted distance, time and name to Share.
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		assertEquals("1.12 km", share.getStringExtra("dist"));
		assertEquals("00 : 00 : 31", share.getStringExtra("time"));
		assertEquals("From Foce to Lake Pilato", share.getStringExtra("nome"));
	}

	@Test
	public void backDuringAHikeAsksFirstAndCompassOpens() throws Exception {
		RouteMapActivity a = open("e1", "From Foce to Lake Pilato");
		// A stored position is enough for play to start without a service fix.
		GeneralGps.setMyLatitude(42.866);
		GeneralGps.setMyLongitude(13.2915);
		click(a, R.id.openMenu);
		click(a, R.id.bussolaEscursioni);
		assertEquals(CompassNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.playEscursioni);
		click(a, R.id.closeMenu);
		assertEquals(View.GONE, a.findViewById(R.id.menuEscursione).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.openMenu).getVisibility());

		a.onBackPressed();
		// While a hike runs, back asks for confirmation. The negative button keeps the activity
		// and the hike; the positive one finishes the activity and clears both the start flag and
		// the receiver flag.
		assertEquals("Are you sure? The hike in progress will be stopped.", dialog());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		assertTrue(GeneralGps.isStart());
		a.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertFalse(GeneralGps.isStart());
		assertFalse(GeneralGps.isStartReceiver());
		// the closed screen's chronometer stops with it
		opened.pause().stop().destroy();
		int seconds = a.passedSeconds;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(seconds, a.passedSeconds);

		// This open replaces the static controller. With no hike running, back finishes the
		// activity at once.
		RouteMapActivity idle = open("e2", "Pian Grande loop");
		idle.onBackPressed();
		assertTrue(idle.isFinishing());
	}

	@Test
	public void totalsLeaveOutTheGroundCoveredWhilePaused() throws Exception {
		RouteMapActivity a = open("e1", "From Foce to Lake Pilato");
		GeneralGps.setMyLatitude(42.866);
		GeneralGps.setMyLongitude(13.2915);
		click(a, R.id.playEscursioni);
		// updateLoc is called directly, bypassing the service and its ten-second fixes.
		RouteMapActivity.updateLoc(42.8600, 13.2890, 1000);
		RouteMapActivity.updateLoc(42.8550, 13.2880, 1100);
		assertEquals("0.56 km", text(a, R.id.distanzaEscursione));
		click(a, R.id.playEscursioni);
		// While paused, a large jump changes neither the distance nor the shown altitude.
		RouteMapActivity.updateLoc(42.8000, 13.2000, 1900);
		assertEquals("0.56 km", text(a, R.id.distanzaEscursione));
		assertEquals("1100.0 m", text(a, R.id.altitudeEscursione));
		click(a, R.id.playEscursioni);
		// The first update after resuming only restarts the count, so the paused jump is never
		// measured; the next update adds the usual 0.56 km.
		RouteMapActivity.updateLoc(42.8050, 13.2010, 1950);
		assertEquals("0.56 km", text(a, R.id.distanzaEscursione));
		RouteMapActivity.updateLoc(42.8100, 13.2020, 2000);
		assertEquals("1.12 km", text(a, R.id.distanzaEscursione));
	}

	@Test
	public void theAscentAddsOnlyTheRises() {
		// With lastAlt 0 after reset, the first value, 500, adds nothing. 500 to 520 and 510 to
		// 530 add 20 each. The drop to 510 and the slip to 529.995 add nothing, for 40.0 m.
		for (double alt : new double[] { 500, 520, 510, 530, 529.995 })
			GeneralGps.totalAltitude(alt);
		assertEquals("40.0 m", GeneralGps.getTotalAlt());
	}

	@Test
	public void theChronometerCountsOnlyTheTimeNotPaused() throws Exception {
		RouteMapActivity a = open("e1", "From Foce to Lake Pilato");
		GeneralGps.setMyLatitude(42.866);
		GeneralGps.setMyLongitude(13.2915);
		click(a, R.id.playEscursioni);
		// One idle runs the first tick, which already shows one second.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00 : 00 : 01", text(a, R.id.cronoEscursione));
		// 1 + 3724 = 3725 seconds, which is 1 h 2 min 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3724));
		assertEquals("01 : 02 : 05", text(a, R.id.cronoEscursione));
		click(a, R.id.playEscursioni);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("01 : 02 : 05", text(a, R.id.cronoEscursione));
	}

	@Test
	public void gpxTrackNameAndBounds() {
		// The name comes from the GPX file itself, not from the intent. The four bounds are the
		// extremes over the 15 track points.
		Route r = new ParserGpx(RuntimeEnvironment.getApplication()).parseGpx(R.raw.e1);
		assertEquals("Da Foce al Lago di Pilato", r.getName());
		assertEquals(15, r.getTrack().size());
		assertEquals(42.862113, r.getTrack().get(1).getLat(), 0);
		assertEquals(42.866, r.getNord(), 0);
		assertEquals(42.813617, r.getSud(), 0);
		assertEquals(13.2915, r.getEast(), 0);
		assertEquals(13.262569, r.getWest(), 0);
		// A resource id of 0 yields a Route with an empty track rather than an exception.
		assertEquals(0, new ParserGpx(RuntimeEnvironment.getApplication()).parseGpx(0).getTrack().size());
	}
}
