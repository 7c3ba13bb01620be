/*
 * Writes an old database file directly, with a chosen schema, rows and version stamp, then opens
 * it through DbHelper so SQLiteOpenHelper runs the upgrade from the stored version. Each test
 * checks that the database then reports version 18 and which data that upgrade path kept. From
 * version 5 the logbook rows are dropped, while from 10, 11 and 16 the dives, sites and settings
 * row survive. Tables the old schemas lacked are probed with a select, which throws if the table
 * is missing, so an empty result still shows the table was created.
 */
package org.valnolio.divelogfree.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A database left at an old version (as in an old backup) is upgraded when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Uses a plain SQLiteDatabase, so no DbHelper create or upgrade code runs while the old schema
	 * is written. The file is closed before DbHelper opens it, so getWritableDatabase reads the
	 * stamped version and upgrades from there.
	 */
	private SQLiteDatabase oldDatabase(int version, String... sql) {
		File f = ctx.getDatabasePath(DbHelper.DB_NAME);
		// A fresh application may have no databases directory yet, and openOrCreateDatabase needs
		// the parent directory to exist.
		f.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		for (String s : sql) db.execSQL(s);
		db.setVersion(version);
		db.close();
		return new DbHelper(ctx).getWritableDatabase();
	}

	/**
	 * Concatenates the first column of each row, with a ';' after every value. Two rows "a" and
	 * "b" give "a;b;", and no rows give "".
	 */
	private static String rows(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) s.append(c.getString(0)).append(';');
		c.close();
		return s.toString();
	}

	@Test
	public void version5OpensWithCertificatesCreatedOnce() {
		SQLiteDatabase db = oldDatabase(5,
				"create table Settings (_id integer primary key, DiverName text)",
				"create table Equipment (_id integer primary key, Item text)",
				"create table Logbook (_id integer primary key, DiveNo integer, Location text)",
				"insert into Logbook (DiveNo, Location) values (1, 'Blue Hole')");
		// 18 is the schema version that every upgrade in this class ends at.
		assertEquals(18, db.getVersion());
		assertEquals("", rows(db, "select Organisation from Certificates"));
		// the version 7 step rebuilds the main tables without their rows
		assertEquals("", rows(db, "select Location from Logbook"));
		// and the chain goes on past 8: the version 16 step made Sites
		assertEquals("", rows(db, "select SiteName from Sites"));
	}

	@Test
	public void version3GoesOnPast4ToTheLatestSchema() {
		SQLiteDatabase db = oldDatabase(3,
				"create table Settings (_id integer primary key, DiverName text)",
				"create table Equipment (_id integer primary key, Item text)",
				"create table Logbook (_id integer primary key, DiveNo integer, Location text)");
		assertEquals(18, db.getVersion());
		// The version 3 Settings table had no rows and no LastDiveNo column; after the upgrade,
		// exactly one row reads _id 1 with LastDiveNo 0.
		assertEquals("1;0;", rows(db, "select _id || ';' || LastDiveNo from Settings"));
		assertEquals("", rows(db, "select SiteName from Sites"));
	}

	@Test
	public void version16KeepsTheDiveSites() {
		SQLiteDatabase db = oldDatabase(16,
				"create table Settings (_id integer primary key, DiverName text)",
				"insert into Settings values (1, 'Ann')",
				"create table Equipment (_id integer primary key, Item text)",
				"create table Certificates (_id integer primary key, Organisation text)",
				"create table Logbook (_id integer primary key, DiveNo integer, Location text)",
				"create table Sites (_id integer primary key autoincrement, SiteLocnId text, SiteName text, SiteType integer,"
						+ " SiteLat text, SiteLong text, SiteContact text, SiteNotes text)",
				"insert into Sites (SiteName) values ('Shark Reef')");
		assertEquals(18, db.getVersion());
		// The version 16 Sites row is still there after the steps above 16.
		assertEquals("Shark Reef;", rows(db, "select SiteName from Sites"));
		assertEquals("Ann;", rows(db, "select DiverName from Settings"));
	}

	@Test
	public void version10KeepsItsDivesAndGetsTheInitialSettingsRow() {
		SQLiteDatabase db = oldDatabase(10,
				"create table Settings (_id integer primary key, DiverName text)",
				"insert into Settings values (1, 'Ann')",
				"create table Equipment (_id integer primary key, Item text)",
				"create table Certificates (_id integer primary key, Organisation text)",
				"create table Logbook (_id integer primary key, DiveNo integer, Location text)",
				"insert into Logbook (DiveNo, Location) values (1, 'Blue Hole'), (2, 'Thistlegorm')");
		assertEquals(18, db.getVersion());
		assertEquals("1;Blue Hole;2;Thistlegorm;", rows(db, "select DiveNo || ';' || Location from Logbook order by DiveNo"));
		// The old row keeps its _id 1 and gains the initial values LastDiveNo 0, CumDiveTime 00:00
		// and UseComputer 1; no second row is added.
		assertEquals("1;0;00:00;1;", rows(db, "select _id || ';' || LastDiveNo || ';' || CumDiveTime || ';' || UseComputer from Settings"));
	}

	@Test
	public void version11ReachesTheLatestSchemaKeepingDivesAndSettings() {
		SQLiteDatabase db = oldDatabase(11,
				"create table Settings (_id integer primary key, DiverName text)",
				"insert into Settings values (1, 'Ann')",
				"create table Equipment (_id integer primary key, Item text)",
				"create table Certificates (_id integer primary key, Organisation text)",
				"create table Logbook (_id integer primary key, DiveNo integer, Location text, DivePhototext text)",
				"insert into Logbook (DiveNo, Location, DivePhototext) values (1, 'Blue Hole', 'x'), (2, 'Thistlegorm', 'y')");
		assertEquals(18, db.getVersion());
		// Both dives remain even though the version 11 Logbook carried an extra column.
		assertEquals("1;Blue Hole;2;Thistlegorm;", rows(db, "select DiveNo || ';' || Location from Logbook order by DiveNo"));
		// the later steps ran: Settings has its current columns, and the version 16 step made Sites
		assertEquals("Ann;", rows(db, "select DiverName from Settings where DateFormat is null"));
		// Sites exists but is empty, as no version 11 table held sites.
		assertEquals("", rows(db, "select SiteName from Sites"));
	}
}
