/*
 * Drives DbProvider through the application's ContentResolver under Robolectric, so each call goes
 * through the provider's URI matching down to its SQLite tables. One test reads the settings row a
 * new database is seeded with. One takes equipment rows through insert, query, update and delete
 * on both the table URI and row URIs. One checks which URIs and operations are refused with
 * IllegalArgumentException. Robolectric gives each test a fresh application, so every test starts
 * from the seeded database with no equipment rows.
 */
package org.valnolio.divelogfree.ContentProvider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** DbProvider, as registered from the manifest, on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {

	/**
	 * Calls made through this resolver reach the provider that the manifest registers for
	 * DbProvider.AUTHORITY.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Projects _id, Item and Cost in that order, so callers read them as columns 0, 1 and 2.
	 * Sorting by Item puts "Mask" before "Regulator".
	 */
	private Cursor query(Uri uri, String selection) {
		return cr.query(uri, new String[] { "_id", "Item", "Cost" }, selection, null, "Item");
	}

	@Test
	public void freshDatabaseHoldsTheSettingsRow() {
		Cursor c = cr.query(DbProvider.SETTINGS_CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getLong(c.getColumnIndex("_id")));
		assertEquals(0, c.getInt(c.getColumnIndex("LastDiveNo")));
		assertEquals("00:00", c.getString(c.getColumnIndex("CumDiveTime")));
		assertEquals(1, c.getInt(c.getColumnIndex("UseComputer")));
		assertEquals("Unknown", c.getString(c.getColumnIndex("DiverName")));
		assertEquals("None known", c.getString(c.getColumnIndex("Allergies")));
		// Unlike the other columns checked here, DateFormat starts out null in the seeded row.
		assertTrue(c.isNull(c.getColumnIndex("DateFormat")));
		c.close();
	}

	@Test
	public void insertQueryUpdateDeleteOnTableAndRowUris() {
		ContentValues cv = new ContentValues();
		cv.put("Item", "Regulator");
		cv.put("Cost", 250);
		Uri reg = cr.insert(DbProvider.EQUIPMENT_CONTENT_URI, cv);
		// The same ContentValues is reused, so the second row keeps Cost 250 and only Item
		// changes.
		cv.put("Item", "Mask");
		Uri mask = cr.insert(DbProvider.EQUIPMENT_CONTENT_URI, cv);

		Cursor c = query(DbProvider.EQUIPMENT_CONTENT_URI, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Mask", c.getString(1));
		c.close();

		// A row URI narrows the caller's selection to that row.
		assertEquals(0, query(mask, "Item = 'Regulator'").getCount());
		// Querying reg's row URI with no selection returns reg's own row, whose _id equals the id
		// parsed from the URI.
		c = query(reg, null);
		assertTrue(c.moveToFirst());
		assertEquals(ContentUris.parseId(reg), c.getLong(0));
		c.close();

		// Clearing first makes the update carry Cost alone; without it, Item would also be
		// rewritten to "Mask".
		cv.clear();
		cv.put("Cost", 300);
		assertEquals(1, cr.update(reg, cv, null, null));
		c = query(reg, null);
		c.moveToFirst();
		assertEquals(300, c.getInt(2));
		c.close();

		// The row URI's id is ANDed with the caller's where clause, so an OR cannot widen it.
		assertEquals(1, cr.delete(mask, "Item = 'Mask' OR Item = 'Regulator'", null));
		// Only the Mask row was removed, so one row is left.
		assertEquals(1, query(DbProvider.EQUIPMENT_CONTENT_URI, null).getCount());
		// On the table URI the where clause alone decides which rows go, here with a bound
		// argument.
		assertEquals(1, cr.delete(DbProvider.EQUIPMENT_CONTENT_URI, "Item = ?", new String[] { "Regulator" }));
		assertEquals(0, query(DbProvider.EQUIPMENT_CONTENT_URI, null).getCount());
	}

	@Test
	public void refusesUnknownUrisAndTableUpdates() {
		// The provider matches no "Dives" path under its authority, so every call on this URI is
		// refused.
		Uri unknown = Uri.parse("content://" + DbProvider.AUTHORITY + "/Dives");
		try {
			cr.query(unknown, null, null, null, null);
			fail("query");
		} catch (IllegalArgumentException expected) {
		}
		try {
			cr.insert(unknown, new ContentValues());
			fail("insert");
		} catch (IllegalArgumentException expected) {
		}
		// Updates go to one row only.
		ContentValues cv = new ContentValues();
		cv.put("DiverName", "Ann");
		try {
			cr.update(DbProvider.SETTINGS_CONTENT_URI, cv, null, null);
			fail("update of a table");
		} catch (IllegalArgumentException expected) {
		}
		// Appending "1" to the table URI addresses the seeded settings row, whose _id is 1.
		assertEquals(1, cr.update(Uri.withAppendedPath(DbProvider.SETTINGS_CONTENT_URI, "1"), cv, null, null));
		Cursor c = cr.query(DbProvider.SETTINGS_CONTENT_URI, new String[] { "DiverName" }, null, null, null);
		c.moveToFirst();
		assertEquals("Ann", c.getString(0));
		c.close();
		// the settings row is read by its row URI too
		c = cr.query(Uri.withAppendedPath(DbProvider.SETTINGS_CONTENT_URI, "1"), new String[] { "DiverName" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Ann", c.getString(0));
		c.close();
	}
}
