/*
 * Inserts dives through the provider and opens DiveMap in one of two ways: from the main menu's
 * map button, or with a MapActId of 12 and one dive's _id. It then compares the text the map
 * fragment's TextView ends up holding: one block per marked dive, plus a camera line when the map
 * centres on a dive. The static DiveMap.convertToGeoPoint is also checked on its own for decimal
 * degrees, dot-separated degrees.minutes.seconds and comma-separated degrees,minutes, with south
 * and west given by a leading minus.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valnolio.divelogfree.ContentProvider.DbProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiveMapTest {

	/**
	 * Returns the new row's id, parsed from the URI that insert gives back. A null site or empty
	 * coordinates are stored as passed.
	 */
	private static long addDive(int no, String location, String site, String date, String lat, String lng) {
		ContentValues v = new ContentValues();
		v.put("DiveNo", no);
		v.put("Location", location);
		v.put("Site", site);
		v.put("DiveDate", date);
		v.put("Latitude", lat);
		v.put("Longitude", lng);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(DbProvider.LOGBOOK_CONTENT_URI, v));
	}

	/** The stand-in map's text once the loaders have delivered (they load off the main thread). */
	private static String mapText(DiveMap map, String expected) throws InterruptedException {
		// support-v4 wraps the fragment's TextView in a frame
		TextView tv = (TextView) ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		// Polls up to 250 times at 20 ms, about five seconds, idling the main looper each time so
		// loader results posted to it are delivered. It returns whatever text is there at the end,
		// so a failed assertion shows the actual text.
		for (int i = 0; i < 250 && !tv.getText().toString().equals(expected); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return tv.getText().toString();
	}

	@Test
	public void mainMenuMapMarksEveryDiveWithCoordinates() throws Exception {
		addDive(1, "Red Sea", "Thistlegorm", "20130705", "27.8128", "33.92");
		// -33,52.5 is -(33 + 52.5/60) = -33.875 and 151,12.6 is 151 + 12.6/60 = 151.21. The pool
		// dive has empty coordinates and gets no marker.
		addDive(2, "Sydney", null, "20140102", "-33,52.5", "151,12.6");
		addDive(3, "Pool", null, "20140103", "", "");
		Activity menu = Robolectric.buildActivity(DiveLogMenu.class).setup().get();
		menu.findViewById(R.id.btnDiveMap).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		DiveMap map = Robolectric.buildActivity(DiveMap.class, next).setup().get();

		// The dive with a null site has no Site line, and 20140102 is shown as 02/01/2014.
		String expected = "Marker 27.812800, 33.920000\nLocation: Red Sea\nSite: Thistlegorm\nDive No: 1\nDate: 05/07/2013\n\n"
				+ "Marker -33.875000, 151.210000\nLocation: Sydney\nDive No: 2\nDate: 02/01/2014\n\n";
		assertEquals(expected, mapText(map, expected));
	}

	@Test
	public void diveViewMapMarksThatDiveAndCentresOnIt() throws Exception {
		addDive(1, "Red Sea", "Thistlegorm", "20130705", "27.8128", "33.92");
		// -12.30.36 is -(12 + 30/60 + 36/3600) = -12.51 and -77.15.00 is -77.25.
		long id = addDive(2, "Lima", "Palomino", "20140102", "-12.30.36", "-77.15.00");
		// as the dive view's map icon starts it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DiveMap.class);
		i.putExtra("MapActId", 12);
		i.putExtra("_id", id);
		DiveMap map = Robolectric.buildActivity(DiveMap.class, i).setup().get();

		// Only the dive given by _id is marked, and the camera is set to its point at zoom 12.
		String expected = "Marker -12.510000, -77.250000\nLocation: Lima\nSite: Palomino\nDive No: 2\nDate: 02/01/2014\n\n"
				+ "Camera -12.510000, -77.250000 zoom 12.0";
		assertEquals(expected, mapText(map, expected));
	}

	@Test
	public void coordinatesInEachFormatIncludingSouthAndWest() {
		assertEquals(12.5, DiveMap.convertToGeoPoint("12.5"), 1e-9);
		assertEquals(-8.25, DiveMap.convertToGeoPoint("-8.25"), 1e-9);
		assertEquals(12.51, DiveMap.convertToGeoPoint("12.30.36"), 1e-9);
		assertEquals(-12.51, DiveMap.convertToGeoPoint("-12.30.36"), 1e-9);
		assertEquals(12.51, DiveMap.convertToGeoPoint("12,30.6"), 1e-9);
		assertEquals(-12.51, DiveMap.convertToGeoPoint("-12,30.6"), 1e-9);
		// The sign is read from the text, so a zero degree part still gives -0.5.
		assertEquals(-0.5, DiveMap.convertToGeoPoint("-0.30.00"), 1e-9);
		// Empty text and a trailing hemisphere letter both convert to 0.0.
		assertEquals(0.0, DiveMap.convertToGeoPoint(""), 0);
		assertEquals(0.0, DiveMap.convertToGeoPoint("12 N"), 0);
	}
}
