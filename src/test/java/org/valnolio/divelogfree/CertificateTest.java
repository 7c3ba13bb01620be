/*
 * Drives the certificate screens under Robolectric through the shared PersonalScreens helpers:
 * opening Personal tabs, inserting rows, tapping menu items and rows, and following the next
 * started activity. Each test checks both the stored row and what the screens show, so the stored
 * YYYYMMDD form and the shown DD/MM/YYYY form are both pinned. List positions start at 1 because
 * position 0 is the header.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.library.DateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valnolio.divelogfree.PersonalScreens.*;

/** The Personal tab's certificates: CertListFrag, and CertsFragAct hosting CertDetsFrag. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

	private static final Uri CERTS = DbProvider.CERTIFICATE_CONTENT_URI;

	private static void setText(CertsFragAct a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Opens the list with one certificate, PADI Open Water qualified 7 May 2019. */
	private static ListView listWithOne(PersTabFrag pt) {
		// QualDate is stored as YYYYMMDD text, so 20190507 is 7 May 2019.
		insert(pt, CERTS, "Organisation", "PADI", "Level", "Open Water", "QualDate", "20190507");
		return openTab(pt, PersTabFrag.CERTS_IDX, 1);
	}

	@Test
	public void addFromTheMenu() {
		PersTabFrag pt = openPersonal();
		ListView lv = openTab(pt, PersTabFrag.CERTS_IDX, 0);
		menu(pt, R.id.add);
		CertsFragAct add = next(pt, CertsFragAct.class);
		setText(add, R.id.ceOrg, "SSI");
		setText(add, R.id.ceLevel, "Rescue Diver");
		setText(add, R.id.ceCertNo, "R-77");
		add.findViewById(R.id.ceQualDate).performClick();
		// Picker months count from 0, so month 8 is September: stored as 20210930 and shown as
		// 30/09/2021.
		pickDate(2021, 8, 30);
		menu(add, R.id.save);
		assertTrue(add.isFinishing());
		assertEquals("20210930", stored(pt, CERTS, "QualDate"));
		assertEquals("R-77", stored(pt, CERTS, "CertNo"));
		// Lets the loader deliver the new cursor before the rows are counted; the two children are
		// the header and the new row.
		idle();
		assertEquals(2, lv.getChildCount());
		assertEquals("SSI", text(pt, R.id.CertOrg));
		assertEquals("Rescue Diver", text(pt, R.id.CertLevel));
		assertEquals("30/09/2021", text(pt, R.id.CertDate));
	}

	@Test
	public void organisationAndLevelAreRequired() {
		PersTabFrag pt = openPersonal();
		openTab(pt, PersTabFrag.CERTS_IDX, 0);
		menu(pt, R.id.add);
		CertsFragAct add = next(pt, CertsFragAct.class);
		setText(add, R.id.ceLevel, "Open Water");
		menu(add, R.id.save);
		// With the organisation empty the toast is sCertErr01; only once it is filled does the
		// empty level give sCertErr02.
		assertEquals(add.getString(R.string.sCertErr01), ShadowToast.getTextOfLatestToast());
		setText(add, R.id.ceOrg, "PADI");
		setText(add, R.id.ceLevel, "");
		menu(add, R.id.save);
		assertEquals(add.getString(R.string.sCertErr02), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Neither failed save may write a row.
		assertEquals(0, count(pt, CERTS));
	}

	/** A new certificate's date starts today and is stored YYYYMMDD, whatever the date format setting. */
	@Test
	public void todayIsStoredRightWhenMonthFirstIsSet() {
		setMonthFirst(RuntimeEnvironment.getApplication());
		PersTabFrag pt = openPersonal();
		openTab(pt, PersTabFrag.CERTS_IDX, 0);
		menu(pt, R.id.add);
		CertsFragAct add = next(pt, CertsFragAct.class);
		setText(add, R.id.ceOrg, "BSAC");
		setText(add, R.id.ceLevel, "Ocean Diver");
		menu(add, R.id.save);
		assertEquals(DateTime.getSysDate(DateTime.YYYYMMDD_FMT), stored(pt, CERTS, "QualDate"));
	}

	@Test
	public void longPressEdits() {
		PersTabFrag pt = openPersonal();
		ListView lv = listWithOne(pt);
		// Position 1 is the certificate, just past the header.
		longPress(lv, 1);
		CertsFragAct edit = next(pt, CertsFragAct.class);
		// The long press must be consumed, or a following click would start a second activity in
		// view mode.
		assertEquals(null, shadowOf(pt).getNextStartedActivity());
		assertEquals("PADI", text(edit, R.id.ceOrg));
		// The stored 20190507 appears as 07/05/2019.
		assertEquals("07/05/2019", text(edit, R.id.ceQualDate));
		setText(edit, R.id.ceLevel, "Advanced Open Water");
		menu(edit, R.id.save);
		assertEquals(1, count(pt, CERTS));
		assertEquals("Advanced Open Water", stored(pt, CERTS, "Level"));
		// The count stays 1, so the edit updates the row rather than adding one, and the untouched
		// date keeps its value.
		assertEquals("20190507", stored(pt, CERTS, "QualDate"));
	}

	/** In the view screen each value is saved as soon as it is changed. */
	@Test
	public void viewAndChangeInPlace() {
		PersTabFrag pt = openPersonal();
		click(listWithOne(pt), 1);
		CertsFragAct view = next(pt, CertsFragAct.class);
		assertEquals("Open Water", text(view, R.id.cvLevel));
		// No member number was inserted, so the placeholder shows.
		assertEquals("Unknown", text(view, R.id.cvMemberNo));
		view.findViewById(R.id.cvMemberNo).performClick();
		type("M-2041");
		view.findViewById(R.id.cvQualDate).performClick();
		idle();
		DatePicker dp = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The picker opens on the stored date with the month from 0: 7 May 2019 reads 2019-4-7.
		assertEquals("2019-4-7", dp.getYear() + "-" + dp.getMonth() + "-" + dp.getDayOfMonth());
		// Month 11 is December, so the row takes 20191201 at once, with no save.
		pickDate(2019, 11, 1);
		assertEquals("M-2041", stored(pt, CERTS, "MemberNo"));
		assertEquals("20191201", stored(pt, CERTS, "QualDate"));
		assertEquals("01/12/2019", text(view, R.id.cvQualDate));
	}

	@Test
	public void deleteFromTheMenu() {
		PersTabFrag pt = openPersonal();
		ListView lv = listWithOne(pt);
		click(lv, 1);
		CertsFragAct view = next(pt, CertsFragAct.class);
		menu(view, R.id.del);
		yes();
		assertTrue(view.isFinishing());
		assertEquals(0, count(pt, CERTS));
		idle();
		// After the reload only the header is left.
		assertEquals(1, lv.getChildCount());
	}

	@Test
	public void cardPicturesAreForTheFullVersion() {
		PersTabFrag pt = openPersonal();
		click(listWithOne(pt), 1);
		CertsFragAct view = next(pt, CertsFragAct.class);
		for (int id : new int[] { R.id.cvFrontImg, R.id.cvFrontPath, R.id.cvBackImg, R.id.cvBackPath }) {
			view.findViewById(id).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(view.getString(R.string.strOptionUnavailable), shadowOf(d).getMessage());
			// Each alert is closed before the next view is tried; the path text keeps its prompt
			// since nothing was chosen.
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		assertEquals(pt.getString(R.string.sEnterImagePath), text(view, R.id.cvFrontPath));
	}
}
