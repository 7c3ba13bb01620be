/*
 * Defines the table that stores location names, an auto-numbered _id plus a LocnName text column,
 * with its create statement. onCreate runs that statement once, and onUpgrade only logs a version
 * rise, leaving the table and its rows unchanged.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LocationTable {
		public static final String tblLocation="Location";
		public static final String locId="_id";
		public static final String locName="LocnName";
		
		private static final String DATABASE_CREATE = "create table " +
				tblLocation+ "( "+locId+" integer Primary Key AUTOINCREMENT, " +
				locName+" text);"; 
		
		public static void onCreate(SQLiteDatabase db) {
		    db.execSQL(DATABASE_CREATE);
		  }
		
		public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			      int newVersion) {
			    if (oldVersion < newVersion) {
			      Log.w(LocationTable.class.getName(),
			          "Upgrading database from version " + oldVersion + " to "
			              + newVersion);
			    }
		}
		
}
