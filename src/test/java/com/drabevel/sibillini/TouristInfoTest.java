/*
 * Tests the tourist info screens with helpers inherited from ContentScreens.
 * GenericExpandableList, opened as home grid item 0, groups places by kind and sorts them by
 * locality, or by distance once a position is set and the near button pressed; a child click
 * starts SchedaTurismo. detail() builds the detail's intent after parsing the tourism data, so
 * SchedaTurismo can be started directly. The detail test checks its labelled fields, header colour
 * and map marker. It then checks the dial, mail, web and directions intents, and the messages
 * shown without a position or a network.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drabevel.sibillini.model.ParserXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tourist info list (home grid 0) and its detail screen SchedaTurismo. */
@RunWith(RobolectricTestRunner.class)
public class TouristInfoTest extends ContentScreens {

	/** Each group as "header: child (distance) child ...", as the list's adapter shows them. */
	private static List<String> groups(ExpandableListView l) {
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			StringBuilder sb = new StringBuilder(ad.getGroup(g) + ":");
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View row = ad.getChildView(g, c, false, null, l);
				sb.append(' ').append(text(row, R.id.name_cat));
				// The distance is appended only when text() gives one for the row.
				if (text(row, R.id.distanza) != null)
					sb.append(" (").append(text(row, R.id.distanza)).append(')');
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	public void tourismIsGroupedByKindSortedByLocalityOrByDistanceAndOpensTheDetail() throws Exception {
		GenericExpandableList a = start(GenericExpandableList.class, fromHome(0),
				s -> ((ExpandableListView) s.findViewById(R.id.content_list)).getExpandableListAdapter() != null);
		ExpandableListView list = a.findViewById(R.id.content_list);
		// Children come in locality order, not name order: Hotel Lago Azzurro precedes Albergo La
		// Sibilla.
		assertEquals(Arrays.asList(
				"Visitor centres: Punto informativo di Castelluccio Casa del Parco di Visso",
				"Mountain huts: Rifugio Forca di Presta Rifugio del Fargno",
				"Hotels: Hotel Lago Azzurro Albergo La Sibilla",
				"Farm stays and campsites: Agriturismo Le Ginestre Campeggio Valle del Nera"), groups(list));

		a.findViewById(R.id.vicino).performClick();
		// The near button needs a position first.
		assertEquals(NO_LOC, alert());

		fix(42.93, 13.09);
		a.findViewById(R.id.vicino).performClick();
		// From 42.93, 13.09, Visso's centre at 0.21 km now comes before Castelluccio at 14.68 km.
		assertEquals("Visitor centres: Casa del Parco di Visso (0.21 km) Punto informativo di Castelluccio (14.68 km)",
				groups(list).get(0));

		list.expandGroup(0);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// After the distance sort, child 0 is the nearest place, whose code is i1.
		list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), flat, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SchedaTurismo.class.getName(), detail.getComponent().getClassName());
		assertEquals("i1", detail.getStringExtra("code"));
	}

	/** The list as GenericExpandableList parses it, and the intent it gives for a child. */
	static Intent detail(String code) {
		// Parsed as the list screen would parse it, before SchedaTurismo is started without that
		// screen.
		new ParserXml(RuntimeEnvironment.getApplication()).parseTurismo();
		return new Intent(RuntimeEnvironment.getApplication(), SchedaTurismo.class)
				.putExtra("type", 0).putExtra("code", code);
	}

	@Test
	public void tourismDetailShowsTheFieldsCallsMailsBrowsesAndGuides() throws Exception {
		online(true);
		fix(42.93, 13.09);
		SchedaTurismo a = start(SchedaTurismo.class, detail("i1"), null);
		assertEquals("Casa del Parco di Visso", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals("Address: Piazza dei Martiri 3", field(a, R.id.indirizzo));
		assertEquals("Locality: Visso", field(a, R.id.localita));
		assertEquals("Phone: 0737 900101", field(a, R.id.telefono));
		assertEquals("Fax: 0737 900102", field(a, R.id.fax));
		assertEquals("E-mail: visso@casadelparco.example", field(a, R.id.mail));
		assertEquals("Website: http://www.casadelparco-visso.example", field(a, R.id.sito));
		assertEquals(Color.parseColor("#32afc5"), colour(a, R.id.header_color));
		// The marker appears among the map view's texts with its title, coordinates to five
		// decimals and the info_pin resource id in hex.
		assertTrue(Screens.texts(a.findViewById(R.id.map)).contains("marker: Casa del Parco di Visso @ 42.93050, 13.08750"
				+ " [resource 0x" + Integer.toHexString(R.drawable.info_pin) + "]"));
		// Online, the offline-map notice is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.offline_maps).getVisibility());

		Intent call = clickFor(a, R.id.tel);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0737 900101", call.getDataString());
		Intent mail = clickFor(a, R.id.sendMail);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "visso@casadelparco.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent web = clickFor(a, R.id.goWeb);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.casadelparco-visso.example", web.getDataString());
		Intent route = clickFor(a, R.id.buttonIndicazioni);
		// daddr is the place's own point, the same coordinates as its marker.
		assertEquals("http://maps.google.com/maps?saddr=42.93,13.09&daddr=42.9305,13.0875", route.getDataString());

		// 0, 0 counts as no position.
		fix(0, 0);
		a.findViewById(R.id.buttonIndicazioni).performClick();
		assertEquals(NO_LOC, alert());
		online(false);
		a.findViewById(R.id.buttonIndicazioni).performClick();
		assertEquals(NO_NET, alert());
		a.findViewById(R.id.goWeb).performClick();
		// The website button checks the connection too.
		assertEquals(NO_NET, alert());

		// A detail started while offline shows the offline notice in place of the map.
		SchedaTurismo offline = start(SchedaTurismo.class, detail("i1"), null);
		assertEquals("Map not available offline", text(offline.getWindow().getDecorView(), R.id.offline_maps));
	}

	/** A label and its value, spaces collapsed (the labels end with a space and SchedaTurismo adds one). */
	static String field(android.app.Activity a, int id) {
		String t = text(a.getWindow().getDecorView(), id);
		// Collapses each run of whitespace to one space; a null text stays null.
		return t == null ? null : t.replaceAll("\\s+", " ");
	}
}
