/*
 * Tests the donation catalogue: the names DonationEntry lists, the adapter that shows them and
 * disables bought items, and the purchase dialog in English and Italian. Each test first opens an
 * excursion screen so that DonationManager is initialised. The hook after each test restores the
 * US locale and drops the parsed excursions.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ParserXml;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The donation list, its names and enabling, and the purchase dialog. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		Locale.setDefault(Locale.US);
		// Clears the excursions parsed by openExcursion, so each test parses them afresh.
		General.cancelInfoEscursioni();
	}

	/** The excursion screen, as the excursions list opens it, is what calls DonationManager.init. */
	private void openExcursion() {
		new ParserXml(app).parseEscursioni();
		// The first parsed excursion's code is passed as the code extra.
		Robolectric.buildActivity(SchedaEscursione.class, new Intent(app, SchedaEscursione.class)
				.putExtra("code", General.getInfoEscursioni().get(0).getCodice())).setup();
	}

	@Test
	public void listShowsEveryDonationAndDisablesABoughtManagedOne() {
		openExcursion();
		List<String> names = DonationEntry.getDonatinsList();
		// There are 102 entries: index 0 is the e4 track at € 0.89, and index 101 is a test item.
		assertEquals(102, names.size());
		assertEquals("Excursion track e4 (\u20ac 0.89)", names.get(0));
		assertEquals("Test: item unavailable", names.get(101));

		DonationListAdapter adapter = new DonationListAdapter(app, DonationEntry.DONATIONS_LIST);
		FrameLayout parent = new FrameLayout(app);
		List<String> shown = new ArrayList<String>();
		// Views are built with no view to reuse. Each is a TextView whose text must match
		// getDonatinsList, in order.
		for (int i = 0; i < adapter.getCount(); i++)
			shown.add(((TextView) adapter.getView(i, null, parent)).getText().toString());
		assertEquals(names, shown);

		// Marks e4 and android.test.canceled as made. Entry 0, e4, is disabled both in isEnabled
		// and on its drop-down view. Entry 99, whose sku is android.test.canceled, stays enabled.
		adapter.setMadeDonations(Arrays.asList("e4", "android.test.canceled"));
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.getDropDownView(0, null, parent).isEnabled());
		assertTrue(adapter.isEnabled(1));
		assertTrue(adapter.getDropDownView(1, null, parent).isEnabled());
		assertEquals("android.test.canceled", DonationEntry.DONATIONS_LIST[99].sku);
		assertTrue(adapter.isEnabled(99));
		assertTrue(adapter.getDropDownView(99, null, parent).isEnabled());
	}

	private void donateDialog(String title, String question, String donate, String cancel) {
		openExcursion();
		// Shows the dialog for e4 and checks its title, question and both button labels before
		// cancel must close it.
		DonationManager.showDonateDialog("e4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(question, ((TextView) dialog.findViewById(R.id.titleBill)).getText().toString());
		assertEquals(donate, ((Button) dialog.findViewById(R.id.donate_dialog_btn_donate)).getText().toString());
		assertEquals(cancel, ((Button) dialog.findViewById(R.id.donate_dialog_btn_cancel)).getText().toString());
		dialog.findViewById(R.id.donate_dialog_btn_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void donateDialogInEnglishAndCancelClosesIt() {
		donateDialog("Purchase Excursion", "Do you want buy the geographic path just \u20ac 0.89?", "Purchase", "Cancel");
	}

	@Test
	public void donateDialogInItalian() {
		// Set before openExcursion, so the dialog's strings come out in Italian.
		Locale.setDefault(Locale.ITALY);
		donateDialog("Acquisto Escursione", "Si desidera acquistare il tracciato del percorso a soli \u20ac 0.89?",
				"Acquista", "Cancella");
	}
}
