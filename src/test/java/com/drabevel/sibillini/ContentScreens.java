/*
 * Static helpers the content-screen tests share. They set the GPS fix and the network state, open
 * a screen from the home grid, wait for a screen's content, catch started intents and alerts, and
 * read view text and colours. The @After hook undoes the locale, the fix and General's cached
 * lists, since all of these outlive a single test.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drabevel.sibillini.model.General;
import com.talvonex.gpstracker.GeneralGps;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;
import java.util.function.Predicate;

/** What the content-section tests share: the home grid, the fix, the network, alerts, and the reset of General. */
public abstract class ContentScreens {

	/**
	 * The English alert texts for no position and for no network.
	 */
	static final String NO_LOC = "Your position is not available yet. Wait for the GPS signal and try again.";
	static final String NO_NET = "No Internet connection. Check your network and try again.";

	@After
	public void resetState() {
		Locale.setDefault(Locale.US);
		// 0, 0 is the fix the tests use for having no position.
		fix(0, 0);
		General.cancelInfoTurismo();
		General.cancelInfoNatura();
		General.cancelInfoStoriaCultura();
		General.cancelInfoEmergenze();
		General.setListElement(null);
	}

	static void fix(double lat, double lon) {
		GeneralGps.setMyLatitude(lat);
		GeneralGps.setMyLongitude(lon);
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The offline case rests on there being no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Taps home grid item pos and returns the intent the home screen starts for it. */
	static Intent fromHome(int pos) {
		Activity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// Clears intents started while the home screen was set up, so only the click's intent is
		// returned.
		shadowOf(home).clearNextStartedActivities();
		GridView grid = home.findViewById(R.id.home_button);
		// The item view comes from the adapter, so the click does not need the grid to have laid
		// out its children.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		return shadowOf(home).getNextStartedActivity();
	}

	/** Starts the screen of the intent and waits (bounded) until ready says its content is there. */
	static <T extends Activity> T start(Class<T> screen, Intent intent, Predicate<T> ready) throws Exception {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Idles the main looper, then polls ready every 10 ms for up to 10 s, so background work
		// has time to post its results. A null ready returns right after the first idle.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (ready == null || ready.test(a))
				return a;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError(screen.getSimpleName() + " showed no content");
	}

	static Intent clickFor(Activity a, int id) {
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The message of the alert now showing. */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		// A dismissed alert stays the latest one, so a later call returns null instead of
		// repeating its message.
		String msg = d.isShowing() ? shadowOf(d).getMessage().toString() : null;
		d.dismiss();
		return msg;
	}

	static String text(View root, int id) {
		TextView v = root.findViewById(id);
		// Null stands for any visibility other than VISIBLE.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	static int colour(Activity a, int id) {
		// Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}
}
