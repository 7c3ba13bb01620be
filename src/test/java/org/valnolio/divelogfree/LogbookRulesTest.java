/*
 * Checks the helpers the logbook screens depend on, mostly by calling them directly.
 * DateTime.calcTime sums hours and minutes, CoordDialog.ValidateLatLong decides the accepted
 * coordinate forms and limits, AlertNumberDialog returns a string, and DateTime.getSysTime gives a
 * 12-hour time. One test goes through the screens with LogbookTest's helpers to delete the only
 * dive. The number pad checks share the static host, from which each returned value is read back.
 */
package org.valnolio.divelogfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.DateTime;

/**
 * The rules the logbook screens rest on: the cumulative time sums, renumbering after a delete, the
 * coordinate formats, the number pad's returned string and the 12-hour time.
 */
@RunWith(RobolectricTestRunner.class)
public class LogbookRulesTest {

	@Test
	public void cumulativeTimeCarriesAndBorrowsMinutesAndDoesNotWrapAtADay() {
		// 10:05 minus 00:45 borrows an hour: 65 - 45 = 20 minutes, leaving 9 hours.
		assertEquals("09:20", DateTime.calcTime("10:05", "00:45", '-'));
		// 20 + 50 = 70 minutes carries one hour, giving 11:10.
		assertEquals("11:10", DateTime.calcTime(9, 20, 0, 1, 50, 0, '+'));
		// 23:30 + 01:45 is 25:15; the total keeps counting hours past 24.
		assertEquals("25:15", DateTime.calcTime("23:30", "01:45", '+'));
		// A bare "9" reads as nine hours, and a one-digit hour such as "1:45" is accepted.
		assertEquals("10:45", DateTime.calcTime("9", "1:45", '+'));
	}

	@Test
	public void deletingTheOnlyDiveRenumbersNothingAndEmptiesTheTotals() {
		Activity menu = LogbookTest.mainMenu();
		LogbookTest.settings(menu, "CumDiveTime", "00:45");
		LogbookTest.settings(menu, "LastDiveNo", 1);
		LogbookTest.dive(menu, 1, "Reef", "20130714", "00:45");
		FragmentActivity v = LogbookTest.view(LogbookTest.logbook(menu), 1);
		shadowOf(v).clickMenuItem(R.id.del);
		LogbookTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		LogbookTest.waitFor(v::isFinishing);
		assertEquals("0", LogbookTest.column(v, org.valnolio.divelogfree.ContentProvider.DbProvider.LOGBOOK_CONTENT_URI, "count(*)", null));
		// 00:45 less the deleted dive's 00:45 is 00:00, and the last dive number drops from 1 to
		// 0.
		assertEquals("00:00 0", LogbookTest.setting(v, "CumDiveTime") + " " + LogbookTest.setting(v, "LastDiveNo"));
	}

	@Test
	public void coordinatesTakeTheThreeFormatsWithinTheirLimits() {
		// These forms are accepted: decimal with a point (even a trailing one, as in "-90."),
		// degrees.minutes.seconds, and degrees,minutes. A second argument of 0 checks a latitude,
		// which is limited to 90.
		for (String lat : new String[] {"12.5", "-33.8568", "90.0", "-90.", "12.30.36", "-17.5.9", "17,30.6", "-17,5.25"}) {
			assertTrue(lat, CoordDialog.ValidateLatLong(lat, 0));
		}
		// A second argument of 1 checks a longitude, which may go up to 180.
		assertTrue(CoordDialog.ValidateLatLong("-179.99", 1));
		assertTrue(CoordDialog.ValidateLatLong("146,50.5", 1));
		// These are refused: no value, words, no separator, more than 90, minutes or seconds of 60
		// or more, too many digits, a letter suffix, and spaces.
		for (String lat : new String[] {null, "", "Unknown", "12", "90.5", "-91.0", "12.60.00", "12.30.75", "12,60.0", "1234.5", "12.5N", "12 30 36"}) {
			assertFalse(lat, CoordDialog.ValidateLatLong(lat, 0));
		}
		assertFalse(CoordDialog.ValidateLatLong("180.5", 1));
		assertFalse(CoordDialog.ValidateLatLong("-181,0.0", 1));
	}

	/** Stands in for the screen that opened the number pad, keeping what it returns. */
	public static class PadHost extends FragmentActivity implements AlertNumberDialog.AlertNumberListener {
		/**
		 * Holds the value from the last onAlertNumberFinish call; it keeps its old value if the
		 * pad never saves.
		 */
		String returned;

		@Override
		public void onAlertNumberFinish(String tag, String value) {
			returned = value;
		}
	}

	/**
	 * Shared between pad and save, so it must be set before either is called.
	 */
	static PadHost host;

	/**
	 * whole and decimals set the digit counts, separator goes between them, negative allows a
	 * minus sign, and value is the starting text. Idling lets the dialog be created before
	 * getDialog is called.
	 */
	static Dialog pad(int whole, int decimals, String separator, boolean negative, String value) {
		Bundle b = new Bundle();
		b.putString("DlgTitle", "Value");
		b.putInt("WholeNo", whole);
		b.putInt("DlgDecimals", decimals);
		b.putString("DlgSeperator", separator);
		b.putBoolean("DlgNegativeFlag", negative);
		b.putString("DlgValue", value);
		AlertNumberDialog d = new AlertNumberDialog();
		d.setArguments(b);
		d.show(host.getSupportFragmentManager(), "Pad");
		LogbookTest.idle();
		return d.getDialog();
	}

	static String save(Dialog d) {
		LogbookTest.key(d, R.id.btnSave);
		return host.returned;
	}

	@Test
	public void numberPadReturnsItsDigitsWithTheSeparatorAndSign() {
		host = Robolectric.buildActivity(PadHost.class).setup().get();
		// With no decimals, the value is padded to four whole digits.
		assertEquals("0250", save(pad(4, 0, "", false, "250")));
		// With two decimals, "25#5" comes back as "25#50", with the decimal part padded.
		assertEquals("25#50", save(pad(3, 2, "#", false, "25#5")));
		assertEquals("-3\u00a35", save(pad(2, 1, "\u00a3", true, "-3\u00a35")));

		// Keys 1, 2, 5 fill the three whole digits. The assertions then show key 2 disabled after
		// them and again after the first decimal, while key 1 is still taken.
		Dialog d = pad(3, 2, "#", false, "0#0");
		for (int k : new int[] {R.id.btnNum1Id, R.id.btnNum2Id, R.id.btnNum5Id}) LogbookTest.key(d, k);
		assertFalse(d.findViewById(R.id.btnNum2Id).isEnabled());
		LogbookTest.key(d, R.id.btnNum1Id);
		assertFalse(d.findViewById(R.id.btnNum2Id).isEnabled());
		LogbookTest.key(d, R.id.btnNum1Id);
		assertEquals("125#11", save(d));

		// a two-digit pad takes the first key in its tens field
		d = pad(2, 0, "", false, "0");
		for (int k : new int[] {R.id.btnNum4Id, R.id.btnNum2Id}) LogbookTest.key(d, k);
		assertEquals("42", save(d));
	}

	/** The time in of a new dive, in the 12-hour style, reads 12 in the hour after noon and midnight. */
	@Test
	public void twelveHourTimeReadsTwelveAtNoonAndMidnight() {
		TimeZone tz = TimeZone.getDefault();
		try {
			for (int hour : new int[] {12, 0}) {
				int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
				// Sets the default zone so local time lands in the wanted hour, using offset =
				// (hour - utc + 36) % 24 - 12, which stays within -12 to +11. With utc 15, hour 12
				// gives -3 (GMT-03:00) and hour 0 gives +9 (GMT+09:00).
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utc + 36) % 24 - 12)));
				assertTrue(DateTime.getSysTime(5), DateTime.getSysTime(5).matches("12:\\d\\d " + (hour == 12 ? "PM" : "AM")));
			}
		} finally {
			// Restores the zone so later tests see the original default.
			TimeZone.setDefault(tz);
		}
	}
}
