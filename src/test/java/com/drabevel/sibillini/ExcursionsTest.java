/*
 * Tests the excursions screen under Robolectric, from the home bar's click to the expandable list,
 * its search, near-me sorting and the alerts it opens. openFromHome starts MainActivity, follows
 * the intent the bar starts, builds Escursioni from it and polls the main looper until a
 * background parse sets the list's adapter. groups, child and star turn that adapter into strings,
 * child views and star drawable ids for the assertions. The parsed excursions held by General, the
 * default locale and the GPS fix in GeneralGps are static and outlive a test, so reset puts them
 * back after each one.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevel.sibillini.model.General;
import com.talvonex.gpstracker.GeneralGps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The excursions list of the home bar, its first alert and the gas warning. */
@RunWith(RobolectricTestRunner.class)
public class ExcursionsTest {

	@After
	public void reset() {
		Locale.setDefault(Locale.US);
		// Without this, the next test's Escursioni would find the list already parsed, as the last
		// step of the first test relies on.
		General.cancelInfoEscursioni();
		// Zero coordinates are what the near-me click treats as no position yet, since the first
		// near-me click after reset shows the no-position alert.
		GeneralGps.setMyLatitude(0.0);
		GeneralGps.setMyLongitude(0.0);
	}

	/** The home bar's click, then the list once its parse in the background is done. */
	static Escursioni openFromHome() throws InterruptedException {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 0);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The home's first start also queues a FirstAlert, so the queue is emptied and the next
		// started activity is the one from the bar.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.scopri).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Escursioni.class.getName(), intent.getComponent().getClassName());
		assertEquals(6, intent.getIntExtra("type", -1));
		// Building the list from the bar's own intent carries its extras, type included, into
		// Escursioni.
		Escursioni list = Robolectric.buildActivity(Escursioni.class, intent).setup().get();
		ExpandableListView view = list.findViewById(R.id.content_list);
		// Waits up to 200 rounds of 20 ms, about four seconds, idling the main looper so that the
		// parse's posted result can set the adapter; if it never does, the loop just ends and the
		// first adapter read in the test fails.
		for (int i = 0; i < 200 && view.getExpandableListAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	static ExpandableListView listOf(Activity a) {
		return a.findViewById(R.id.content_list);
	}

	/** Each group as "header: child, child". */
	static List<String> groups(Activity a) {
		ExpandableListAdapter ad = listOf(a).getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			// The group's toString is the header; the first child follows a space and the others a
			// comma, giving e.g. "Hiking: From Foce to Lake Pilato, Infernaccio gorge".
			StringBuilder sb = new StringBuilder(ad.getGroup(g) + ":");
			for (int c = 0; c < ad.getChildrenCount(g); c++)
				sb.append(c == 0 ? " " : ", ").append(ad.getChild(g, c));
			out.add(sb.toString());
		}
		return out;
	}

	static View child(Activity a, int g, int c) {
		ExpandableListView lv = listOf(a);
		// Builds a fresh row from the adapter with no view to reuse, so a collapsed group's
		// children can be checked too.
		return lv.getExpandableListAdapter().getChildView(g, c, false, null, lv);
	}

	static int star(View row, int id) {
		// Gives the resource id the star's drawable was made from, to compare with
		// R.drawable.star_on or star_off.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeBarOpensTheExcursionsByTypeInEnglish() throws Exception {
		Escursioni list = openFromHome();
		// Escursioni itself starts FirstAlert with type 1 because its flag in General has not been
		// cleared yet.
		Intent alert = shadowOf(list).getNextStartedActivity();
		assertEquals(FirstAlert.class.getName(), alert.getComponent().getClassName());
		assertEquals(1, alert.getIntExtra("type", -1));
		assertEquals("Excursions", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Tourist: Pian Grande loop", "Hiking: From Foce to Lake Pilato, Infernaccio gorge",
				"Mountaineering: Monte Vettore ridge", "Cycling: Lake Fiastra by bike"), groups(list));

		// Group 1 child 0 is e1, the first hiking row; group 3 child 0 is the cycling excursion,
		// with star 1 on and star 2 off.
		View e1 = child(list, 1, 0);
		assertEquals(R.drawable.star_on, star(e1, R.id.star_3));
		View e4 = child(list, 3, 0);
		assertEquals(R.drawable.star_on, star(e4, R.id.star_1));
		assertEquals(R.drawable.star_off, star(e4, R.id.star_2));

		ExpandableListView lv = listOf(list);
		// Expanding the hiking group starts nothing, while expanding the cycling group below
		// starts AlertGas.
		lv.expandGroup(1);
		assertNull(shadowOf(list).getNextStartedActivity());
		// The flat position is valid only once group 1 is expanded, which is why expandGroup comes
		// first.
		lv.performItemClick(e1, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(SchedaEscursione.class.getName(), detail.getComponent().getClassName());
		assertEquals("e1", detail.getStringExtra("code"));

		lv.expandGroup(3);
		assertEquals(AlertGas.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// opened again, the screen shows the list already parsed at once
		General.getInfoEscursioni().get(0).setNome("Parsed before");
		Escursioni again = Robolectric.buildActivity(Escursioni.class, list.getIntent()).setup().get();
		assertTrue(groups(again).toString().contains("Parsed before"));
	}

	@Test
	public void italianHeadersAndNames() throws Exception {
		// Set before the screen opens so both the headers and the names come out in Italian; reset
		// puts US back.
		Locale.setDefault(Locale.ITALY);
		Escursioni list = openFromHome();
		assertEquals("Escursioni", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Turistico: Anello del Pian Grande",
				"Escursionistico: Da Foce al Lago di Pilato, Gola dell'Infernaccio",
				"Alpinistico: Cresta del Monte Vettore", "Ciclabile: Giro in bici del Lago di Fiastra"), groups(list));
		assertEquals("Cerca escursione", ((EditText) list.findViewById(R.id.ricerca)).getHint().toString());
	}

	@Test
	public void nearMeSortsByDistanceOnlyWithAFix() throws Exception {
		Escursioni list = openFromHome();
		// With the fix still at zero the click shows an alert and leaves the order alone.
		list.findViewById(R.id.vicino).performClick();
		assertEquals("Your position is not available yet. Wait for the GPS signal and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		GeneralGps.setMyLatitude(42.95);
		GeneralGps.setMyLongitude(13.30);
		list.findViewById(R.id.vicino).performClick();
		// With a fix the hiking group is reordered nearest first, and its rows show their
		// distance.
		assertEquals("Hiking: Infernaccio gorge, From Foce to Lake Pilato", groups(list).get(1));
		TextView km = child(list, 1, 0).findViewById(R.id.distanza);
		assertEquals(View.VISIBLE, km.getVisibility());
		assertEquals("0.41 km", km.getText().toString());

		// The list button restores the parsed order and hides the distance as INVISIBLE, not GONE.
		list.findViewById(R.id.elenco).performClick();
		assertEquals("Hiking: From Foce to Lake Pilato, Infernaccio gorge", groups(list).get(1));
		assertEquals(View.INVISIBLE, child(list, 1, 0).findViewById(R.id.distanza).getVisibility());
	}

	@Test
	public void searchFiltersByNameHidesEmptyGroupsAndCancelRestores() throws Exception {
		Escursioni list = openFromHome();
		EditText search = list.findViewById(R.id.ricerca);
		long t = SystemClock.uptimeMillis();
		// A touch down on the search field is enough to show the cancel button and hide near-me.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, list.findViewById(R.id.cancSearch).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.vicino).getVisibility());

		// Matching ignores case, so "LAKE" finds "Lake"; groups left without a match are dropped,
		// here tourist and mountaineering.
		search.setText("LAKE");
		assertEquals(Arrays.asList("Hiking: From Foce to Lake Pilato", "Cycling: Lake Fiastra by bike"), groups(list));
		search.setText("nothing like it");
		// No match at all leaves zero groups, not four empty headers.
		assertEquals(0, groups(list).size());

		// Cancel empties the field, brings back all four groups in parsed order and swaps the two
		// buttons back.
		list.findViewById(R.id.cancSearch).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(4, groups(list).size());
		assertEquals("Hiking: From Foce to Lake Pilato, Infernaccio gorge", groups(list).get(1));
		assertEquals(View.GONE, list.findViewById(R.id.cancSearch).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.vicino).getVisibility());
	}

	private static List<String> texts(Activity a) {
		// Only the first 20 characters of the body are compared, so a body shorter than that would
		// throw here.
		return Arrays.asList(((TextView) a.findViewById(R.id.titleAlert)).getText().toString(),
				((TextView) a.findViewById(R.id.textAlert)).getText().toString().substring(0, 20),
				((TextView) a.findViewById(R.id.scompareAlert)).getText().toString());
	}

	/**
	 * Type 0 is the alert the home starts on first start and type 1 the one Escursioni starts, as
	 * the other tests show.
	 */
	private static FirstAlert firstAlert(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FirstAlert.class).putExtra("type", type);
		return Robolectric.buildActivity(FirstAlert.class, i).setup().get();
	}

	@Test
	public void firstAlertTextsInBothLanguages() {
		String never = "Do not show this message again";
		assertEquals(Arrays.asList("Notice", "This guide collects ", never), texts(firstAlert(0)));
		assertEquals(Arrays.asList("Excursions", "Times and elevation ", never), texts(firstAlert(1)));
		Locale.setDefault(Locale.ITALY);
		never = "Non mostrare più questo messaggio";
		assertEquals(Arrays.asList("Avviso", "Questa guida raccogl", never), texts(firstAlert(0)));
		assertEquals(Arrays.asList("Escursioni", "Tempi e dislivelli s", never), texts(firstAlert(1)));
	}

	@Test
	public void firstAlertCheckStoresItsFlag() throws Exception {
		Escursioni list = openFromHome();
		FirstAlert alert = Robolectric.buildActivity(FirstAlert.class, shadowOf(list).getNextStartedActivity()).setup().get();
		View check = alert.findViewById(R.id.check_alert);
		// The flag is still set because nothing has cleared it since the list started the alert.
		assertTrue(General.isFlagEscursioni());
		check.performClick();
		assertEquals(R.drawable.check_yes, shadowOf(check.getBackground()).getCreatedFromResId());
		// Checking the excursions alert clears only its own flag; the home's flag stays set until
		// the type 0 alert is checked below.
		assertFalse(General.isFlagEscursioni());
		assertTrue(General.isFlagAlert());
		// With its flag cleared, a list opened again starts no FirstAlert.
		assertNull(shadowOf(openFromHome()).getNextStartedActivity());

		firstAlert(0).findViewById(R.id.check_alert).performClick();
		assertFalse(General.isFlagAlert());
	}

	@Test
	public void gasWarningInBothLanguages() {
		// AlertGas needs no extras; its title is the same in both locales and only the body
		// changes.
		Activity gas = Robolectric.buildActivity(AlertGas.class).setup().get();
		assertEquals("Attenzione / Warning", ((TextView) gas.findViewById(R.id.titleAlert)).getText().toString());
		assertTrue(((TextView) gas.findViewById(R.id.textAlert)).getText().toString().startsWith("Cycle routes partly"));
		Locale.setDefault(Locale.ITALY);
		gas = Robolectric.buildActivity(AlertGas.class).setup().get();
		assertEquals("Attenzione / Warning", ((TextView) gas.findViewById(R.id.titleAlert)).getText().toString());
		assertTrue(((TextView) gas.findViewById(R.id.textAlert)).getText().toString().startsWith("Gli itinerari ciclabili"));
	}
}
