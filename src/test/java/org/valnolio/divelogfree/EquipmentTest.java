/*
 * Drives the Personal tab's equipment list and the screens EqptFragAct opens from it, using the
 * helpers statically imported from PersonalScreens. Each test checks both the rows in the
 * equipment table and what the list and screens show. Dates are kept in the table as yyyymmdd text
 * and shown as dd/mm/yyyy unless the month-first setting is on. Costs are entered on the number
 * pad and stored as plain numbers. Row 0 of the list is its column header, so items start at
 * position 1.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valnolio.divelogfree.PersonalScreens.*;

/** The Personal tab's equipment: EqptListFrag, and EqptFragAct hosting EqptDetsFrag. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

	private static final Uri EQPT = DbProvider.EQUIPMENT_CONTENT_URI;

	/** Opens the list with one item, a regulator due for service on 1 March 2027. */
	private static ListView listWithOne(PersTabFrag pt) {
		// NextService 20270301 is the date the list sorts on and the later screens show.
		insert(pt, EQPT, "Item", "Regulator", "SerialNo", "R-1", "Cost", "250.00", "PurchDate", "20240110",
				"LastService", "20250301", "NextService", "20270301", "Manufacturer", "Apeks");
		return openTab(pt, PersTabFrag.EQPT_IDX, 1);
	}

	/**
	 * Reads one TextView of the list row at pos; pos 0 is the header.
	 */
	private static String row(ListView lv, int pos, int id) {
		return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
	}

	/** The new item's service is due sooner, so it is listed first. */
	@Test
	public void addFromTheMenu() {
		PersTabFrag pt = openPersonal();
		ListView lv = listWithOne(pt);
		menu(pt, R.id.add);
		EqptFragAct add = next(pt, EqptFragAct.class);
		((EditText) add.findViewById(R.id.eeItem)).setText("Computer");
		((EditText) add.findViewById(R.id.eeSerialNo)).setText("C-9");
		add.findViewById(R.id.eeCost).performClick();
		// The pad keys 3, 9, 9, 5, 0 give "399.50", with two decimal places.
		keys(R.id.btnNum3Id, R.id.btnNum9Id, R.id.btnNum9Id, R.id.btnNum5Id, R.id.btnNum0Id, R.id.btnSave);
		add.findViewById(R.id.eePurchDate).performClick();
		// pickDate takes a zero-based month, so 5 is June and this stores 20240615.
		pickDate(2024, 5, 15);
		add.findViewById(R.id.eeLastService).performClick();
		pickDate(2025, 5, 15);
		add.findViewById(R.id.eeNextService).performClick();
		pickDate(2026, 5, 15);
		assertEquals("399.50", text(add, R.id.eeCost));
		menu(add, R.id.save);
		assertTrue(add.isFinishing());
		assertEquals(2, count(pt, EQPT));
		// Lets the list reload; its three children are the header and both items.
		idle();
		assertEquals(3, lv.getChildCount());
		assertEquals("Computer", row(lv, 1, R.id.EqptItem));
		// 15 June 2026 falls before 1 March 2027, so the new item comes first.
		assertEquals("15/06/2026", row(lv, 1, R.id.EqptNextService));
		assertEquals("Regulator", row(lv, 2, R.id.EqptItem));
		try (android.database.Cursor c = pt.getContentResolver().query(EQPT, null, "Item = ?",
				new String[] { "Computer" }, null)) {
			c.moveToFirst();
			// Cost is stored as 399.5, without the trailing zero shown on screen.
			assertEquals("399.5 20240615 20250615 20260615", c.getString(c.getColumnIndex("Cost")) + " "
					+ c.getString(c.getColumnIndex("PurchDate")) + " " + c.getString(c.getColumnIndex("LastService"))
					+ " " + c.getString(c.getColumnIndex("NextService")));
		}
	}

	@Test
	public void itemIsRequired() {
		PersTabFrag pt = openPersonal();
		openTab(pt, PersTabFrag.EQPT_IDX, 0);
		menu(pt, R.id.add);
		EqptFragAct add = next(pt, EqptFragAct.class);
		((EditText) add.findViewById(R.id.eeSerialNo)).setText("X-1");
		menu(add, R.id.save);
		// With no Item, the save shows sEqptErr01, keeps the screen open and inserts nothing.
		assertEquals(add.getString(R.string.sEqptErr01), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, count(pt, EQPT));
	}

	/** A long-press opens the edit screen only, not the view screen after it. */
	@Test
	public void longPressEdits() {
		PersTabFrag pt = openPersonal();
		ListView lv = listWithOne(pt);
		longPress(lv, 0);
		assertEquals("the column header opens nothing", null, shadowOf(pt).getNextStartedActivity());
		longPress(lv, 1);
		EqptFragAct edit = next(pt, EqptFragAct.class);
		assertEquals(null, shadowOf(pt).getNextStartedActivity());
		assertEquals("Regulator", text(edit, R.id.eeItem));
		// The stored 20270301 is loaded into the edit screen as 01/03/2027.
		assertEquals("01/03/2027", text(edit, R.id.eeNextService));
		((EditText) edit.findViewById(R.id.eeSerialNo)).setText("R-2");
		menu(edit, R.id.save);
		assertEquals(1, count(pt, EQPT));
		assertEquals("R-2", stored(pt, EQPT, "SerialNo"));
		// A field not touched in the edit keeps its stored value through the save.
		assertEquals("20270301", stored(pt, EQPT, "NextService"));
	}

	/** In the view screen each value is saved as soon as it is changed. */
	@Test
	public void viewAndChangeInPlace() {
		PersTabFrag pt = openPersonal();
		click(listWithOne(pt), 1);
		EqptFragAct view = next(pt, EqptFragAct.class);
		assertEquals("Apeks", text(view, R.id.evMfr));
		view.findViewById(R.id.evItem).performClick();
		type("First stage");
		view.findViewById(R.id.evCost).performClick();
		// Keys 0, 8, 9, 9, 0 make 89.90 on the pad, which is stored as 89.9.
		keys(R.id.btnNum0Id, R.id.btnNum8Id, R.id.btnNum9Id, R.id.btnNum9Id, R.id.btnNum0Id, R.id.btnSave);
		view.findViewById(R.id.evNextService).performClick();
		// Month 0 is January, giving 20280131.
		pickDate(2028, 0, 31);
		assertEquals("31/01/2028", text(view, R.id.evNextService));
		assertEquals("First stage", stored(pt, EQPT, "Item"));
		assertEquals("89.9", stored(pt, EQPT, "Cost"));
		assertEquals("20280131", stored(pt, EQPT, "NextService"));
	}

	@Test
	public void deleteFromTheMenu() {
		PersTabFrag pt = openPersonal();
		ListView lv = listWithOne(pt);
		click(lv, 1);
		EqptFragAct view = next(pt, EqptFragAct.class);
		menu(view, R.id.del);
		yes();
		assertTrue(view.isFinishing());
		assertEquals(0, count(pt, EQPT));
		idle();
		// Only the header row is left.
		assertEquals(1, lv.getChildCount());
	}

	@Test
	public void pictureIsForTheFullVersion() {
		PersTabFrag pt = openPersonal();
		click(listWithOne(pt), 1);
		EqptFragAct view = next(pt, EqptFragAct.class);
		for (int id : new int[] { R.id.evPic, R.id.evPicPath }) {
			view.findViewById(id).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(view.getString(R.string.strOptionUnavailable), shadowOf(d).getMessage());
			// Closing each dialog makes the next getLatestAlertDialog call return the one opened
			// by the next click.
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
	}

	/** With MM/DD/YYYY set, the list, the screens and the picker all read month first. */
	@Test
	public void monthFirstDates() {
		// Set before the tab opens, so every screen opened below reads dates month first.
		setMonthFirst(RuntimeEnvironment.getApplication());
		PersTabFrag pt = openPersonal();
		ListView lv = listWithOne(pt);
		click(lv, 1);
		EqptFragAct view = next(pt, EqptFragAct.class);
		assertEquals("03/01/2027", text(view, R.id.evNextService));
		view.findViewById(R.id.evLastService).performClick();
		// Month 1 is February, so 3 February 2026 shows as 02/03/2026 and is stored as 20260203.
		pickDate(2026, 1, 3);
		assertEquals("02/03/2026", text(view, R.id.evLastService));
		assertEquals("20260203", stored(pt, EQPT, "LastService"));
		// The list's row, loaded before the change, also shows the next service month first.
		assertEquals("03/01/2027", row(lv, 1, R.id.EqptNextService));
	}
}
