/*
 * Defines the Equipment table and its migration. onCreate builds the table from the column-name
 * constants, so the create statement and the names used elsewhere stay in step. onUpgrade logs any
 * rise in version. When handed version 16, it rebuilds the table through temp_Equipment, using
 * DbHelper's GetColumns and join to copy the columns shared by the old and new schemas.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.List;

public class EqptTable {
	public static final String tblEquipment = "Equipment";
	public static final String eqptId = "_id";
	public static final String eqptItem = "Item";
	public static final String eqptSerialNo = "SerialNo";
	public static final String eqptPurchDate = "PurchDate";
	public static final String eqptCost = "Cost";
	public static final String eqptLastService = "LastService";
	public static final String eqptNextService = "NextService";
	public static final String eqptManufacturer = "Manufacturer";
	public static final String eqptPersonal = "Personal";
	public static final String eqptPicture = "Picture";

	private static final String DATABASE_CREATE = "create table "
			+ tblEquipment + "( " + eqptId
			+ " integer Primary Key AUTOINCREMENT, " + eqptItem + " text, "
			+ eqptSerialNo + " text, " + eqptPurchDate + " text, " + eqptCost
			+ " numeric, " + eqptLastService + " text, " + eqptNextService
			+ " text, " + eqptManufacturer + " text, " + eqptPersonal
			+ " integer, " + eqptPicture + " text" + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * newVersion only gates the logging and the rebuild; the rebuild itself needs oldVersion to be
	 * exactly 16, so any other version changes nothing.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		if (oldVersion < newVersion) {
			Log.w(EqptTable.class.getName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion);

			if (oldVersion==16) { //alter the table 
				// Read before the rename, so it lists the old table's columns. The second call
				// after onCreate lists the new columns, and retainAll keeps their overlap for the
				// INSERT ... SELECT copy.
				List<String> columns = DbHelper.GetColumns(database, "Equipment");
				String ALTER_TBL = "ALTER table Equipment RENAME TO temp_Equipment;";
				try {
					database.execSQL(ALTER_TBL);	
				}
				catch (SQLiteException e)
				{
			        Log.v("Altering Equipment exception", e.getMessage());
				}
				
				onCreate(database);
				columns.retainAll(DbHelper.GetColumns(database, "Equipment"));
				String cols = DbHelper.join(columns, ",");
				try {
				 database.execSQL(String.format( "INSERT INTO %s (%s) SELECT %s from temp_%s", "Equipment", cols, cols, "Equipment") );
				}
				catch (SQLiteException e)
				{
					Log.v("insert into ", e.getMessage()); 
				}
				// Runs whether or not the copy succeeded, removing temp_Equipment together with
				// the old rows it holds.
				ALTER_TBL = "drop table temp_Equipment;";
				try {
		    		database.execSQL(ALTER_TBL);
				}
				catch (SQLiteException e)
				{
				    Log.v("Dropping temp_Equipment exception", e.getMessage());
				}
		    }

		}
	}
}
