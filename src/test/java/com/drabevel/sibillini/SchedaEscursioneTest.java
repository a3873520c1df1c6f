/*
 * Tests SchedaEscursione, the excursion detail reached by clicking a child in the Escursioni list,
 * which is opened through ExcursionsTest's helpers. fields() reads the labelled texts in a fixed
 * order and marks views that are not visible, so one list comparison checks both text and
 * visibility. The navigation and directions buttons are checked against storage state, the
 * GeneralGps position and the network. reset() puts the locale, the excursion data in General and
 * the position back.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabevel.sibillini.model.General;
import com.talvonex.gpstracker.GeneralGps;
import com.talvonex.maps.RouteMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** An excursion's detail, opened from the list, its navigation and its directions. */
@RunWith(RobolectricTestRunner.class)
public class SchedaEscursioneTest {

	@After
	public void reset() {
		Locale.setDefault(Locale.US);
		General.cancelInfoEscursioni();
		// 0.0, 0.0 is the position the directions test treats as not yet available.
		GeneralGps.setMyLatitude(0.0);
		GeneralGps.setMyLongitude(0.0);
	}

	/** The list's click on child c of group g. */
	static SchedaEscursione open(int g, int c) throws Exception {
		Escursioni list = ExcursionsTest.openFromHome();
		// Drains one started intent from the list's shadow before the click, leaving the click's
		// intent for the read below.
		shadowOf(list).getNextStartedActivity();
		ExpandableListView lv = ExcursionsTest.listOf(list);
		lv.expandGroup(g);
		lv.performItemClick(ExcursionsTest.child(list, g, c),
				lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
		return Robolectric.buildActivity(SchedaEscursione.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static String text(SchedaEscursione s, int id) {
		TextView v = s.findViewById(id);
		// "(hidden)" stands for any view not VISIBLE, so a hidden field appears in the list in
		// place of its text.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "(hidden)";
	}

	private static List<String> fields(SchedaEscursione s) {
		return Arrays.asList(text(s, R.id.title), text(s, R.id.dislivello), text(s, R.id.salita), text(s, R.id.discesa),
				text(s, R.id.difficolta), text(s, R.id.segnaletica), text(s, R.id.chilometri), text(s, R.id.textNavigazione));
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void fieldsFollowTheirLabels() throws Exception {
		assertEquals(Arrays.asList("From Foce to Lake Pilato", "Elevation gain: 1000 m", "Ascent time: 3 h 30 min",
				"Descent time: 2 h 30 min", "Difficulty: E", "Trail markings: White-red waymarks, path no. 151",
				"Length (km): 12.4", "GPS navigation"), fields(open(1, 0)));
		// The second excursion of group 1 shows -- for its trail markings.
		assertEquals("Trail markings: --", text(open(1, 1), R.id.segnaletica));

		// an Italian phone's app parses its list anew
		Locale.setDefault(Locale.ITALY);
		// Called after the locale switch so open() builds the list again in Italian. The expected
		// texts show this, down to the decimal comma in 12,4.
		General.cancelInfoEscursioni();
		assertEquals(Arrays.asList("Da Foce al Lago di Pilato", "Dislivello: 1000 m", "Tempo di salita: 3 h 30 min",
				"Tempo di discesa: 2 h 30 min", "Difficoltà: E", "Segnaletica: Segnavia bianco-rosso n. 151",
				"Lunghezza (km): 12,4", "Navigazione GPS"), fields(open(1, 0)));
	}

	@Test
	public void navigationOpensTheRouteMapOnlyWithTheOfflineMap() throws Exception {
		SchedaEscursione s = open(1, 0);
		s.findViewById(R.id.buttonNavigazione).performClick();
		// Without a map file the button only explains and starts nothing.
		assertEquals("The offline map is not on this device. You can download it from the home screen.", dialog());
		assertNull(shadowOf(s).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File map = new File(Environment.getExternalStorageDirectory(), "osmdroid/mappa.mbtiles");
		map.getParentFile().mkdirs();
		// A single byte is enough; the test shows that the file's presence, not its content, lets
		// the route map open.
		Files.write(map.toPath(), new byte[] { 1 });
		s.findViewById(R.id.buttonNavigazione).performClick();
		Intent route = shadowOf(s).getNextStartedActivity();
		assertEquals(RouteMapActivity.class.getName(), route.getComponent().getClassName());
		// The route map gets the excursion's code and name as extras.
		assertEquals("e1", route.getStringExtra("code"));
		assertEquals("From Foce to Lake Pilato", route.getStringExtra("nome"));
	}

	@Test
	public void directionsNeedAFixAndAConnection() throws Exception {
		SchedaEscursione s = open(1, 0);
		s.findViewById(R.id.buttonIndicazioni).performClick();
		// The position is still 0, 0 from reset(), so no directions are offered yet.
		assertEquals("Your position is not available yet. Wait for the GPS signal and try again.", dialog());
		assertNull(shadowOf(s).getNextStartedActivity());

		GeneralGps.setMyLatitude(42.95);
		GeneralGps.setMyLongitude(13.3);
		s.findViewById(R.id.buttonIndicazioni).performClick();
		Intent maps = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// saddr is the position set above; daddr is the excursion's own point.
		assertEquals("http://maps.google.com/maps?saddr=42.95,13.3&daddr=42.866,13.2915", maps.getDataString());

		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a position set, dropping the network gives the connection message instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		s.findViewById(R.id.buttonIndicazioni).performClick();
		assertEquals("No Internet connection. Check your network and try again.", dialog());
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
