/*
 * Opens Settings the way a user does, from the main-menu button, and waits for the background load
 * to fill the labels. Each test then finds a setting's dialog by its fragment tag and answers it.
 * It reads back both the label and the column stored in the single settings row through the
 * content resolver. Radio lists, number pads, the offset lock and the unavailable date format are
 * covered.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the main menu: each setting's dialog writes its column. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Labels are filled by a background load, so reading them before the depth label is non-empty
	 * would find empty text.
	 */
	private Settings open() {
		DiveLogMenu m = Robolectric.buildActivity(DiveLogMenu.class).setup().get();
		m.findViewById(R.id.btnSettings).performClick();
		final Settings s = (Settings) Robo.open(m).get();
		Robo.waitFor(() -> text(s, R.id.setDepth).length() > 0);
		return s;
	}

	private static String text(Settings s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/**
	 * Only the first row is read; the settings table is updated as row 1 elsewhere. An unset
	 * column comes back null, as the date-format check shows.
	 */
	private static String column(Settings s, String name) {
		Cursor c = s.getContentResolver().query(DbProvider.SETTINGS_CONTENT_URI, new String[] { name }, null, null, null);
		c.moveToFirst();
		String v = c.getString(0);
		c.close();
		return v;
	}

	/**
	 * A single idle pass lets the click's dialog fragment be added before it is looked up. Each
	 * tag equals the column the dialog writes.
	 */
	private static Dialog dialog(Settings s, String tag) {
		Robo.waitFor(() -> true);
		return ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void radioListsWriteTheirColumnsAndRelabel() {
		Settings s = open();
		// Each row holds the view id, the tag and column name, the list position clicked, and the
		// label expected. For example, position 6 of the sort list shows "Dive number, last to
		// first" and stores "6".
		Object[][] rows = {
				{ R.id.setDepth, "DepthUnit", 1, "m" },
				{ R.id.setPressure, "PressureUnit", 1, "bar" },
				{ R.id.setTemp, "TempUnit", 1, "°C" },
				{ R.id.setWeight, "WeightUnit", 1, "kg" },
				{ R.id.setVolume, "VolumeUnit", 1, "cu ft" },
				{ R.id.setUseComputer, "UseComputer", 1, "No" },
				{ R.id.setSortBy, "DefaultSort", 6, "Dive number, last to first" },
				{ R.id.setCylType, "DfltCylType", 1, "Steel" },
				{ R.id.setDfltAir, "DfltAirType", 2, "Nitrox36" } };
		for (Object[] r : rows) {
			s.findViewById((Integer) r[0]).performClick();
			AlertDialog d = (AlertDialog) dialog(s, (String) r[1]);
			shadowOf(d).clickOnItem((Integer) r[2]);
			assertEquals(r[3], text(s, (Integer) r[0]));
			// The column stores the clicked position as text.
			assertEquals(String.valueOf(r[2]), column(s, (String) r[1]));
		}
		// The cylinder size is shown in the volume unit.
		assertEquals("cu ft", text(s, R.id.setCylUom));
	}

	@Test
	public void numberPadsWriteTheOffsetsAndTheCylinderSize() {
		Settings s = open();
		s.findViewById(R.id.setNoDives).performClick();
		Dialog d = dialog(s, "DiveOffset");
		// Keys 0, 0, 1, 2 show as the four-digit "0012" but are stored as "12", without leading
		// zeros.
		for (int key : new int[] { R.id.btnNum0Id, R.id.btnNum0Id, R.id.btnNum1Id, R.id.btnNum2Id }) {
			Robo.touch(d.findViewById(key));
		}
		Robo.touch(d.findViewById(R.id.btnSave));
		assertEquals("0012", text(s, R.id.setNoDives));
		assertEquals("12", column(s, "DiveOffset"));
		// new dives are numbered after the offset, which stays open until one is logged
		assertEquals("12", column(s, "LastDiveNo"));
		// A second Settings screen still lets the offset be edited, because LastDiveNo equals the
		// offset. When LastDiveNo is larger (2 and 3 in the lock test), the field locks.
		assertTrue(open().findViewById(R.id.setNoDives).isClickable());

		// A time offset also starts the total dive time while that is still 00:00.
		s.findViewById(R.id.setTimeOffset).performClick();
		d = dialog(s, "TimeOffset");
		// Five key presses 0, 1, 5, 3, 0 give the stored time "15:30".
		for (int key : new int[] { R.id.btnNum0Id, R.id.btnNum1Id, R.id.btnNum5Id, R.id.btnNum3Id, R.id.btnNum0Id }) {
			Robo.touch(d.findViewById(key));
		}
		Robo.touch(d.findViewById(R.id.btnSave));
		assertEquals("15:30", column(s, "TimeOffset"));
		assertEquals("15:30", column(s, "CumDiveTime"));

		// Litres take two whole digits; leading zeros are not stored.
		s.findViewById(R.id.setCylSize).performClick();
		d = dialog(s, "DfltCylSize");
		// Keys 0 then 7 store "7".
		Robo.touch(d.findViewById(R.id.btnNum0Id));
		Robo.touch(d.findViewById(R.id.btnNum7Id));
		Robo.touch(d.findViewById(R.id.btnSave));
		assertEquals("7", column(s, "DfltCylSize"));
	}

	@Test
	public void offsetsLockOnceDivesPassThemAndDateFormatStaysUnavailable() {
		ContentValues cv = new ContentValues();
		cv.put("DiveOffset", 2);
		cv.put("LastDiveNo", 3);
		// The row is written straight through the resolver before Settings opens. The menu
		// activity is only built, not set up, to lend its context.
		Robolectric.buildActivity(DiveLogMenu.class).get().getContentResolver()
				.update(Uri.withAppendedPath(DbProvider.SETTINGS_CONTENT_URI, "1"), cv, null, null);
		Settings s = open();
		assertFalse(s.findViewById(R.id.setNoDives).isClickable());
		assertFalse(s.findViewById(R.id.setTimeOffset).isClickable());
		assertTrue(s.findViewById(R.id.setDepth).isClickable());

		s.findViewById(R.id.setDateFormat).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Full version only", shadowOf(d).getTitle());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the full-version notice leaves the date format column unset.
		assertEquals(null, column(s, "DateFormat"));
	}
}
