/*
 * Checks the launch path: the launcher intent names SplashScreen, which after 3 s on the main
 * looper starts MainActivity with index 0. That home screen's grid shows six labels in the phone's
 * language. homeLabels() drives this path and reads each grid label. The Italian test changes the
 * default locale, and englishAgain() puts Locale.US back.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The launcher opens SplashScreen, which after 3 s opens the home screen in the phone's language. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void englishAgain() {
		Locale.setDefault(Locale.US);
	}

	private List<String> homeLabels() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.drabevel.sibillini");
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Moves the looper clock past the splash's delay so its start of the home screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("index", -1));

		Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = home.findViewById(R.id.home_button);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_label))
					.getText().toString());
		return labels;
	}

	@Test
	public void startsOnTheHomeScreenInEnglish() {
		assertEquals(Arrays.asList("Tourist info", "History and culture", "Nature", "Compass", "Emergencies", "News"),
				homeLabels());
	}

	@Test
	public void startsOnTheHomeScreenInItalian() {
		Locale.setDefault(Locale.ITALY);
		assertEquals(Arrays.asList("Info turistiche", "Storia e cultura", "Natura", "Bussola", "Emergenze", "News"),
				homeLabels());
	}
}
