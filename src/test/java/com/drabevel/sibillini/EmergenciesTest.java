/*
 * Checks the emergencies screen opened from home grid item 4, whose rows either call a number or
 * open a website, along with its my-position button. It also checks the Credits screen in its
 * credits form and its position form. The network, the GPS fix and the CALL_PHONE grant are
 * switched between clicks, and alerts are read through ContentScreens.alert.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The emergencies screen (home grid 4); Credits, the credits text and my position. */
@RunWith(RobolectricTestRunner.class)
public class EmergenciesTest extends ContentScreens {

	@Test
	public void emergenciesCallNumbersOpenSitesAndShowMyPosition() throws Exception {
		Emergenze a = start(Emergenze.class, fromHome(4), s -> s.getListAdapter() != null);
		ListAdapter ad = a.getListAdapter();
		List<String> rows = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		// Builds each row fresh with no view to reuse and keeps it, so its button can be clicked
		// later.
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, a.getListView());
			views.add(row);
			rows.add(text(row, R.id.nome_em) + " - " + text(row, R.id.info_name));
		}
		assertEquals(Arrays.asList("Single emergency number - Call", "Medical and mountain rescue - Call",
				"Fire brigade - Call", "Tourist medical service - Call", "Mountain weather forecast - Website",
				"Avalanche bulletin - Website"), rows);
		// Row backgrounds alternate: rows 0 and 2 share a colour, and row 1 differs.
		int even = ((ColorDrawable) views.get(0).getBackground()).getColor();
		assertNotEquals(even, ((ColorDrawable) views.get(1).getBackground()).getColor());
		assertEquals(even, ((ColorDrawable) views.get(2).getBackground()).getColor());

		// without the runtime grant of CALL_PHONE the dialer opens with the number
		views.get(1).findViewById(R.id.button_info).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:118", call.getDataString());
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		views.get(1).findViewById(R.id.button_info).performClick();
		// Once CALL_PHONE is granted, the same row places the call with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
		online(true);
		// Row 4 opens its site while online; row 5, clicked offline, raises the no-network alert.
		views.get(4).findViewById(R.id.button_info).performClick();
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://meteo.sibillini.example", site.getDataString());
		online(false);
		views.get(5).findViewById(R.id.button_info).performClick();
		assertEquals(NO_NET, alert());

		a.findViewById(R.id.mirinoEmergenze).performClick();
		// No fix has been set yet, so the position button raises the no-position alert.
		assertEquals(NO_LOC, alert());
		fix(42.93, 13.09);
		Intent position = clickFor(a, R.id.mirinoEmergenze);
		assertEquals(Credits.class.getName(), position.getComponent().getClassName());
		// With a fix, the button opens Credits with type 1, the position form.
		assertEquals(1, position.getIntExtra("type", -1));
	}

	private static String credits(Intent i) {
		Activity a = Robolectric.buildActivity(Credits.class, i).setup().get();
		// Joins title and text with | so that one assert checks both.
		return text(a.getWindow().getDecorView(), R.id.titleCredits) + "|"
				+ text(a.getWindow().getDecorView(), R.id.textCredits);
	}

	@Test
	public void creditsShowTheCreditsTextOrTheLastFix() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		Intent creditsIcon = clickFor(home, R.id.credits);
		// The same intent gives Italian text once the locale is Italy, so the text is chosen when
		// Credits is built.
		assertEquals("Credits|" + home.getString(R.string.credits_text_eng), credits(creditsIcon));
		Locale.setDefault(Locale.ITALY);
		assertEquals("Crediti|" + home.getString(R.string.credits_text_ita), credits(creditsIcon));
		Locale.setDefault(Locale.US);

		Intent position = new Intent(home, Credits.class).putExtra("type", 1);
		fix(42.93, 13.09);
		assertEquals("My position|\nLatitude: 42.93\n\nLongitude: 13.09", credits(position));
		fix(0, 13.09);
		// A latitude of 0 alone is enough for both values to show --.
		assertEquals("My position|\nLatitude: --\n\nLongitude: --", credits(position));
	}
}
