/*
 * Tests MainActivity: its grid, bar and credits each open their screen with the extras shown, and
 * the first-start sequence starts FirstAlert and shows the GPS alert once it returns. Other tests
 * check that the location service is started, or stopped and started when already running, and
 * that back empties the image cache and stops it. The locale and General's GPS flag are static, so
 * reset puts them back after each test.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import com.drabevel.sibillini.model.General;
import com.talvonex.gpstracker.MyLocationEscursioneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

/** The home screen opens its screens, runs the location service and the first-start alerts. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		Locale.setDefault(Locale.US);
		General.setGps(true);
	}

	/** The home as SplashScreen opens it on a phone without external storage. */
	private MainActivity home() {
		// The index extra of 0 matches the intent SplashScreen uses.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("index", 0)).setup().get();
	}

	private static String opened(Activity home, String expectedClass) {
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(expectedClass, next.getComponent().getShortClassName());
		// Extras are compared as the Bundle's string, "null" when the intent has none.
		return String.valueOf(next.getExtras());
	}

	@Test
	public void gridBarAndCreditsOpenTheirScreens() {
		MainActivity home = home();
		shadowOf(home).getNextStartedActivity(); // FirstAlert of the first start
		GridView grid = home.findViewById(R.id.home_button);
		String[] screens = { ".GenericExpandableList", ".GenericList", ".GenericList", ".CompassNew", ".Emergenze",
				".FeedReader" };
		String[] extras = { "Bundle[{type=0}]", "Bundle[{type=1}]", "Bundle[{type=2}]", "null", "null", "null" };
		// The six cells are clicked by position in order, each checked against its screen and
		// extras.
		for (int p = 0; p < 6; p++) {
			grid.performItemClick(grid.getChildAt(p), p, p);
			assertEquals(extras[p], opened(home, screens[p]));
		}

		View bar = home.findViewById(R.id.scopri);
		bar.performClick();
		assertEquals("Bundle[{type=6}]", opened(home, ".Escursioni"));
		// The bar keeps a darker colour while Escursioni is open and gets its lighter one back
		// once that screen's result arrives.
		assertEquals(Color.parseColor("#006e5b"), ((ColorDrawable) bar.getBackground()).getColor());
		shadowOf(home).receiveResult(new Intent(app, Escursioni.class), Activity.RESULT_CANCELED, null);
		assertEquals(Color.parseColor("#00866f"), ((ColorDrawable) bar.getBackground()).getColor());

		home.findViewById(R.id.credits).performClick();
		assertEquals("Bundle[{type=0}]", opened(home, ".Credits"));
	}

	@Test
	public void firstStartShowsFirstAlertAndOnItsReturnTheGpsAlertInItalian() {
		Locale.setDefault(Locale.ITALY);
		General.setGps(false);
		MainActivity home = home();
		// FirstAlert is started for result with request code 1, which is what lets its return
		// bring the GPS alert.
		IntentForResult first = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(".FirstAlert", first.intent.getComponent().getShortClassName());
		assertEquals(0, first.intent.getIntExtra("type", -1));
		assertEquals(1, first.requestCode);
		// The dialog already shown at start, kept to tell it from the GPS alert.
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();

		shadowOf(home).receiveResult(first.intent, Activity.RESULT_CANCELED, null);
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gps != download && gps.isShowing());
		assertEquals("GPS non attivo", shadowOf(gps).getTitle().toString());
		assertEquals("Il GPS non \u00e8 attivo. Vuoi attivarlo dalle impostazioni?", shadowOf(gps).getMessage().toString());
	}

	@Test
	public void afterTheFirstStartTheGpsCheckComesAtOnce() {
		General.getInstance(app);
		// After setFlagAlert the home starts no FirstAlert and shows its storage alert at once.
		General.setFlagAlert();
		assertNull(shadowOf(home()).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("No external storage"));

		// With GPS off and the first start done, the GPS alert comes at once, in English.
		General.setGps(false);
		MainActivity home = home();
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS disabled", shadowOf(gps).getTitle().toString());
	}

	@Test
	public void locationServiceStartsAndIsRestartedWhenRunning() {
		home();
		assertEquals(MyLocationEscursioneService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStoppedService());

		// A faked list of running services makes the home see its service running, so it stops and
		// then starts it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MyLocationEscursioneService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		home();
		assertEquals(MyLocationEscursioneService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MyLocationEscursioneService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void menuInflatesAndBackClearsTheImageCacheAndStopsTheService() throws Exception {
		MainActivity home = home();
		RoboMenu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));
		// The item's title is Italian even under the US locale set by reset.
		assertEquals("Impostazioni", menu.findItem(R.id.action_settings).getTitle().toString());

		// A file in the images cache shows back deleting it before the activity finishes.
		File cached = new File(app.getCacheDir(), "images/cached");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		home.onBackPressed();
		assertFalse(cached.exists());
		assertTrue(home.isFinishing());
		assertEquals(MyLocationEscursioneService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
