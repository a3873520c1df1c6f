/*
 * Starts MyLocationEscursioneService under Robolectric, feeds it GPS fixes through
 * RouteMapTest.fix, and checks the results in two places: GeneralGps's static position and the
 * broadcasts the application records. GeneralGps's receiver flag decides whether a fix is also
 * broadcast, and the flag can change between fixes. A third test disables and then re-enables the
 * GPS provider and watches General.isGps follow it.
 */
package com.talvonex.gpstracker;

import static com.talvonex.maps.RouteMapTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.drabevel.sibillini.model.General;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each GPS fix sets the position; while a route map listens, it is broadcast too. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationEscursioneServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		// GeneralGps keeps these values in statics that outlive a test, so each test ends with the
		// receiver off and the position at 0,0; the stopped-service test reads that 0.0 back as
		// proof that no fix arrived.
		GeneralGps.setStartReceiver(false);
		GeneralGps.setMyLatitude(0.0);
		GeneralGps.setMyLongitude(0.0);
	}

	@Test
	public void fixesSetThePositionAndAreBroadcastOnlyWhileTheReceiverIsOn() {
		Robolectric.buildService(MyLocationEscursioneService.class, new Intent(app, MyLocationEscursioneService.class))
				.create().startCommand(0, 1);
		// The receiver flag is still off here, so this fix must update the position but send no
		// broadcast.
		fix(42.9, 13.2, 1000.0);
		assertEquals(42.9, GeneralGps.getMyLatitude(), 0);
		assertEquals(13.2, GeneralGps.getMyLongitude(), 0);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		GeneralGps.setStartReceiver(true);
		fix(42.91, 13.21, 1234.5);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(MyLocationEscursioneService.BROADCAST_MAPS, sent.get(0).getAction());
		assertEquals(42.91, sent.get(0).getDoubleExtra("Latitude", 0), 0);
		assertEquals(13.21, sent.get(0).getDoubleExtra("Longitude", 0), 0);
		assertEquals("gps", sent.get(0).getStringExtra("Provider"));
		assertEquals(1234.5, sent.get(0).getDoubleExtra("Altitude", 0), 0);

		// The service sends one Intent anew at each fix: each is read before the next.
		shadowOf(app).clearBroadcastIntents();
		// With alt null, setAltitude is never called, so the Location reports altitude 0.0.
		fix(42.92, 13.22, null);
		assertEquals(42.92, GeneralGps.getMyLatitude(), 0);
		assertEquals(42.92, shadowOf(app).getBroadcastIntents().get(0).getDoubleExtra("Latitude", 0), 0);
		// A default of -1 would come back if the extra were missing, so getting 0.0 shows the
		// service still puts an Altitude extra on a fix that has none.
		assertEquals(0.0, shadowOf(app).getBroadcastIntents().get(0).getDoubleExtra("Altitude", -1), 0);
	}

	@Test
	public void startedTwiceThenStoppedTheServiceTakesNoMoreFixes() {
		// The service is started twice and then destroyed, so any fix after this must find no
		// listener.
		Robolectric.buildService(MyLocationEscursioneService.class, new Intent(app, MyLocationEscursioneService.class))
				.create().startCommand(0, 1).startCommand(0, 2).destroy();
		fix(42.9, 13.2, null);
		assertEquals(0.0, GeneralGps.getMyLatitude(), 0);
	}

	@Test
	public void theGpsTurnedOffAndOnIsHandedToTheHomeCheck() {
		Robolectric.buildService(MyLocationEscursioneService.class, new Intent(app, MyLocationEscursioneService.class))
				.create().startCommand(0, 1);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Running the main looper's queued work lets the service react to the provider change
		// before the assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(General.isGps());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(General.isGps());
	}
}
