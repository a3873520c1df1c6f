package com.talvonex.gpstracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.drabevel.sibillini.model.General;

/**
 * Requests GPS updates and, while GeneralGps.isStartReceiver() is true, broadcasts each fix with
 * the BROADCAST_MAPS action. It updates GeneralGps with every fix either way.
 */
public class MyLocationEscursioneService extends Service {
	public MyLocationListener listener;
	public Location previousBestLocation = null;

	Intent intentTotal;

	public LocationManager locationManager;
	private static final int ONE_MINUTE = 1000 * 60;

	public static final String BROADCAST_MAPS = "com.talvonex.gpstracker.LOCATION_MAPS_READY";

	double latProva = 43.100461844;
	double longProva = 13.224527548;
	double var = 0.0;
	int counter = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// This one Intent is reused, and its extras are overwritten on each fix.
		intentTotal = new Intent(BROADCAST_MAPS);
		Log.i("SERVICE", "START");
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// A later start registers the same listener again, which replaces its earlier request, so
		// onDestroy's removeUpdates stops them all.
		if (listener == null)
			listener = new MyLocationListener();
		try {
			// Asks for updates at most every 2 s and 2 m. Any exception is swallowed, and the
			// service then receives no fixes.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 2 * 1000, 2, listener);
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	/**
	 * The new fix wins if it is newer by more than ONE_MINUTE and loses if it is older by more
	 * than that. Within that window, better accuracy wins first, then a newer fix that is no less
	 * accurate. A newer fix from the same provider is also accepted when it is at most 200 m less
	 * accurate.
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean isBetter;
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetter = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
			boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
			boolean isNewer = timeDelta > 0;

			// If it's been more than a minute since the current location,
			// use the new location
			if (isSignificantlyNewer) {
				isBetter = true;
			} else if (isSignificantlyOlder) {
				// If the new location is more than a minute older, it must
				// be worse
				isBetter = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					isBetter = true;
				} else if (isNewer && !isLessAccurate) {
					isBetter = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					isBetter = true;
				} else {
					isBetter = false;
				}
			}
		}
		return isBetter;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("STOP_SERVICE", "DONE");
		// Stops the updates registered in onStart.
		locationManager.removeUpdates(listener);
	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

			Log.i("**************************************", "Location changed");

			if (GeneralGps.isStartReceiver()) {

				intentTotal.putExtra("Latitude", loc.getLatitude());
				intentTotal.putExtra("Longitude", loc.getLongitude());
				intentTotal.putExtra("Provider", loc.getProvider());

				if (loc.hasAltitude()) {
					intentTotal.putExtra("Altitude", loc.getAltitude());
				} else {
					// Always sets the extra, with 0.0 when the fix has no altitude, so receivers
					// can read it unconditionally.
					intentTotal.putExtra("Altitude", 0.0);
				}

				sendBroadcast(intentTotal);
			}

			Log.i("lat", loc.getLatitude() + "");
			Log.i("lon", loc.getLongitude() + "");

			// Feeds the distance ordering in GeneralGps, which treats 0 as no fix.
			GeneralGps.setMyLatitude(loc.getLatitude());
			GeneralGps.setMyLongitude(loc.getLongitude());

		}

		@Override
		public void onProviderDisabled(String provider) {
			General.setGps(false);
			Toast.makeText(getApplicationContext(), "Gps Disabled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			General.setGps(true);
			Toast.makeText(getApplicationContext(), "Gps Enabled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/**
	 * Starts the runnable on a new thread right away and returns that thread.
	 */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;

	}

}
