/*
 * Tests the history list opened from home grid item 1 and the Scheda detail screen, using the
 * helpers of ContentScreens such as start, fix, online and alert. rows flattens the list's adapter
 * into "name - locality (distance)" strings, so tests can compare both order and distances. detail
 * parses the list for the type and builds the Scheda intent directly, skipping GenericList. Tests
 * cover sorting by locality and by distance, a row's click, and the detail's fields, map marker,
 * directions and offline cases.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;

import com.drabevel.sibillini.model.ParserXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The history and nature lists (home grid 1 and 2) and the detail screen Scheda. */
@RunWith(RobolectricTestRunner.class)
public class HistoryNatureTest extends ContentScreens {

	/** Each row as "name - locality (distance)", as the list's adapter shows it. */
	static List<String> rows(GenericList a) {
		ListAdapter ad = a.getListAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, a.getListView());
			String d = text(row, R.id.distanza);
			// A row with no distance text gets no parentheses, as in the default order by
			// locality.
			out.add(text(row, R.id.name_cat) + " - " + text(row, R.id.loc) + (d != null ? " (" + d + ")" : ""));
		}
		return out;
	}

	static GenericList list(int homeItem) throws Exception {
		// The start condition is that GenericList has set its adapter.
		return start(GenericList.class, fromHome(homeItem), s -> s.getListAdapter() != null);
	}

	@Test
	public void historyIsSortedByLocalityOrByDistanceAndAnItemOpensItsDetail() throws Exception {
		GenericList a = list(1);
		// Default order is alphabetical by locality, Montefortino first and Visso last.
		assertEquals(Arrays.asList("Sanctuary of the Madonna dell'Ambro - Montefortino", "Cave of the Sibyl - Montemonaco",
				"Abbey of Sant'Eutizio - Preci", "Collegiate church of Santa Maria - Visso"), rows(a));

		a.findViewById(R.id.vicino).performClick();
		assertEquals(NO_LOC, alert());

		fix(42.93, 13.09);
		a.findViewById(R.id.vicino).performClick();
		assertEquals(Arrays.asList("Collegiate church of Santa Maria - Visso (0.2 km)",
				"Abbey of Sant'Eutizio - Preci (6.19 km)", "Cave of the Sibyl - Montemonaco (14.3 km)",
				"Sanctuary of the Madonna dell'Ambro - Montefortino (18.59 km)"), rows(a));

		// Row 0 after sorting by distance is s4, so a click follows the sorted order.
		a.getListView().performItemClick(a.getListAdapter().getView(0, null, a.getListView()), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Scheda.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("type", -1));
		assertEquals("s4", detail.getStringExtra("code"));
	}

	/** The list GenericList parses for the type, and the intent it gives for an item. */
	static Intent detail(int type, String code) {
		// Scheda is started without GenericList, so its list has to be parsed here first.
		ParserXml parser = new ParserXml(RuntimeEnvironment.getApplication());
		if (type == 0)
			parser.parseTurismo();
		else if (type == 1)
			parser.parseStoriaCultura();
		else
			parser.parseInfoNatura();
		return new Intent(RuntimeEnvironment.getApplication(), Scheda.class).putExtra("type", type).putExtra("code", code);
	}

	static String marker(Scheda a) {
		String t = Screens.texts(a.findViewById(R.id.map));
		int at = t.indexOf("marker: ");
		// The 8 skipped characters are "marker: "; null means the map shows no marker, as offline.
		return at < 0 ? null : t.substring(at + 8).trim();
	}

	@Test
	public void historyDetailShowsItsFieldsPinMapDirectionsAndExcursion() throws Exception {
		online(true);
		fix(42.93, 13.09);
		Scheda a = start(Scheda.class, detail(1, "s3"), null);
		assertEquals(Color.parseColor("#9cb225"), colour(a, R.id.header_color));
		assertEquals("Sanctuary of the Madonna dell'Ambro", text(a.getWindow().getDecorView(), R.id.nomeElemento));
		assertEquals("Type: Sanctuary", TouristInfoTest.field(a, R.id.tipologia));
		assertEquals("Address: Montefortino", TouristInfoTest.field(a, R.id.indirizzo));
		assertNull(text(a.getWindow().getDecorView(), R.id.telefono));
		// The marker reads name, coordinates to five decimals and the pin drawable's id in hex.
		assertEquals("Sanctuary of the Madonna dell'Ambro @ 42.94000, 13.31800 [resource 0x"
				+ Integer.toHexString(R.drawable.storia_pin) + "]", marker(a));

		Intent route = clickFor(a, R.id.buttonIndicazioni);
		// The route runs from the fix to the item's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=42.93,13.09&daddr=42.94,13.318", route.getDataString());
		Intent excursion = clickFor(a, R.id.goEscursione);
		assertEquals(SchedaEscursione.class.getName(), excursion.getComponent().getClassName());
		assertEquals("e5", excursion.getStringExtra("code"));

		fix(0, 0);
		a.findViewById(R.id.buttonIndicazioni).performClick();
		assertEquals(NO_LOC, alert());
		online(false);
		// The fix is still zero here, yet the network alert shows, so the network is checked
		// before the position.
		a.findViewById(R.id.buttonIndicazioni).performClick();
		assertEquals(NO_NET, alert());
		Scheda offline = start(Scheda.class, detail(1, "s3"), null);
		assertEquals("Map not available offline", text(offline.getWindow().getDecorView(), R.id.offline_maps));
		assertTrue(marker(offline) == null);
	}
}
