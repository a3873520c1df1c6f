/*
 * Checks the ordering, hiding and language rules the content screens follow. Some checks go
 * through the screens, and others call GeneralGps and General directly on hand-built InfoTurismo
 * lists. It extends ContentScreens for its helpers and for the reset of locale, fix and General's
 * cached data after each test. It also borrows list, detail and field helpers from
 * HistoryNatureTest and TouristInfoTest.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;

import com.drabevel.sibillini.entity.GenericInfo;
import com.drabevel.sibillini.entity.InfoTurismo;
import com.drabevel.sibillini.model.General;
import com.talvonex.gpstracker.GeneralGps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The rules the content sections rest on: distance order, comune order, empty fields, Scheda's type, language. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest extends ContentScreens {

	/**
	 * Builds a place whose coordinates are given as strings, as the setters take them.
	 */
	private static InfoTurismo place(String name, String localita, String lat, String lon) {
		InfoTurismo t = new InfoTurismo();
		t.setNome(name);
		t.setLocalita(localita);
		t.setLatitudine(lat);
		t.setLongitudine(lon);
		return t;
	}

	private static List<String> names(List<InfoTurismo> l) {
		List<String> out = new ArrayList<String>();
		// Pairs each name with its distance, so one list assert checks both order and distances.
		for (InfoTurismo t : l)
			out.add(t.getNome() + " " + t.getDistance());
		return out;
	}

	@Test
	public void distanceOrderPutsPlacesWithoutCoordinatesLastWithItsMarker() throws Exception {
		fix(42.93, 13.09);
		GenericList nature = HistoryNatureTest.list(2);
		nature.findViewById(R.id.vicino).performClick();
		// After tapping vicino, row 3 shows (--) where a distance would be.
		assertEquals("Fargno beech wood - Bolognola (--)", HistoryNatureTest.rows(nature).get(3));

		List<InfoTurismo> l = Arrays.asList(place("far", "A", "42.81", "13.26"), place("none", "B", "0.0", "0.0"),
				place("near", "C", "42.93", "13.1"));
		// From 42.93, 13.09, near is 0.01 degrees east, and 1.1132 km times cos 42.93 gives about
		// 0.81. far is about 13.3 km south and 13.9 km east, which gives 19.23. none, at 0.0, 0.0,
		// gets 1000000.0 and sorts last.
		assertEquals(Arrays.asList("near 0.81", "far 19.23", "none 1000000.0"),
				names(GeneralGps.getOrderedListTurismo(new ArrayList<InfoTurismo>(l))));
		GenericInfo g = new GenericInfo();
		g.setDistance(7);
		// Called with 0 as the second argument, the distance of 7 is set back to 0.
		GeneralGps.getOrderedListGeneric(Arrays.asList(g), 0);
		assertEquals(0, g.getDistance(), 0);
		fix(0, 0);
		// With the fix at 0, 0 the list keeps its given order. Each distance, set by the sort
		// above on the same objects, goes back to 0.0.
		assertEquals(Arrays.asList("far 0.0", "none 0.0", "near 0.0"), names(GeneralGps.getOrderedListTurismo(l)));
	}

	@Test
	public void comuneOrderSortsByLocalityAndClearsTheDistances() throws Exception {
		fix(42.93, 13.09);
		GenericExpandableList a = start(GenericExpandableList.class, fromHome(0),
				s -> ((ExpandableListView) s.findViewById(R.id.content_list)).getExpandableListAdapter() != null);
		a.findViewById(R.id.vicino).performClick();
		a.findViewById(R.id.elenco).performClick();
		ExpandableListView list = a.findViewById(R.id.content_list);
		View first = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("Punto informativo di Castelluccio", text(first, R.id.name_cat));
		// After vicino then elenco, the first row shows no distance: text gives null because the
		// distanza view is not visible.
		assertNull(text(first, R.id.distanza));

		List<InfoTurismo> l = new ArrayList<InfoTurismo>(Arrays.asList(place("v", "Visso", "1", "1"),
				place("p", "Preci", "1", "1")));
		l.get(0).setDistance(3);
		// Preci sorts before Visso, and v's distance of 3 is cleared to 0.0.
		assertEquals(Arrays.asList("p 0.0", "v 0.0"), names(General.orderedByComune(l)));
	}

	@Test
	public void emptyFieldsStayHidden() throws Exception {
		online(true);
		SchedaTurismo a = start(SchedaTurismo.class, TouristInfoTest.detail("i2"), null);
		assertEquals("Phone: 0743 800201", TouristInfoTest.field(a, R.id.telefono));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tel).getVisibility());
		for (int id : new int[] { R.id.mail, R.id.fax, R.id.tipologia })
			assertNull(text(a.getWindow().getDecorView(), id));
		assertEquals(View.GONE, a.findViewById(R.id.sendMail).getVisibility());
	}

	@Test
	public void schedaShowsTourismForType0AndNatureForType2() throws Exception {
		online(true);
		fix(42.93, 13.09);
		Scheda tourism = start(Scheda.class, HistoryNatureTest.detail(0, "i2"), null);
		assertEquals(Color.parseColor("#32afc5"), colour(tourism, R.id.header_color));
		assertEquals("Phone: 0743 800201", TouristInfoTest.field(tourism, R.id.telefono));
		assertNull(text(tourism.getWindow().getDecorView(), R.id.mail));
		assertEquals(View.GONE, tourism.findViewById(R.id.sendMail).getVisibility());
		// Type 0 gets the #32afc5 header and the info_pin marker at the place's coordinates,
		// written with five decimals.
		assertEquals("Punto informativo di Castelluccio @ 42.82900, 13.20600 [resource 0x"
				+ Integer.toHexString(R.drawable.info_pin) + "]", HistoryNatureTest.marker(tourism));

		Scheda nature = start(Scheda.class, HistoryNatureTest.detail(2, "n4"), null);
		assertEquals(Color.parseColor("#f86049"), colour(nature, R.id.header_color));
		assertEquals("Type: Forest", TouristInfoTest.field(nature, R.id.tipologia));
		assertEquals(View.GONE, nature.findViewById(R.id.goEscursione).getVisibility());
		assertEquals("Map not available offline", text(nature.getWindow().getDecorView(), R.id.offline_maps));
		// Cleared first, so the null check below only sees an alert raised by this click.
		ShadowAlertDialog.reset();
		assertNull(clickFor(nature, R.id.buttonIndicazioni));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Scheda lake = start(Scheda.class, HistoryNatureTest.detail(2, "n1"), null);
		// The lake, n1, gets natura_pin rather than the pin seen for other types.
		assertTrue(HistoryNatureTest.marker(lake).endsWith("[resource 0x" + Integer.toHexString(R.drawable.natura_pin) + "]"));
	}

	@Test
	public void italianPhoneGetsItalianHeadersLabelsAndData() throws Exception {
		// Set before the screens are built, so their headers, labels and data load in Italian.
		Locale.setDefault(Locale.ITALY);
		GenericExpandableList tourism = start(GenericExpandableList.class, fromHome(0),
				s -> ((ExpandableListView) s.findViewById(R.id.content_list)).getExpandableListAdapter() != null);
		ExpandableListView list = tourism.findViewById(R.id.content_list);
		assertEquals("Centri visita", list.getExpandableListAdapter().getGroup(0));

		Scheda lake = start(Scheda.class, HistoryNatureTest.detail(2, "n1"), null);
		assertEquals("Lago di Pilato", text(lake.getWindow().getDecorView(), R.id.nomeElemento));
		assertEquals("Tipologia: Lago", TouristInfoTest.field(lake, R.id.tipologia));

		Emergenze em = start(Emergenze.class, fromHome(4), s -> s.getListAdapter() != null);
		View row = em.getListAdapter().getView(0, null, em.getListView());
		assertEquals("Numero unico di emergenza", text(row, R.id.nome_em));
		assertEquals("Chiama", text(row, R.id.info_name));
	}
}
