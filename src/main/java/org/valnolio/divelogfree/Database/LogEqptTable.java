/*
 * Defines the table of equipment items used on a dive, each row pointing back to a logbook entry
 * through LogbookId, and creates it in onCreate; onUpgrade only logs a version rise and leaves
 * existing rows as they are.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/*
 * equipment used for each dive
 * 
 */
public class LogEqptTable {
	public static final String tblLogEqpt="LogEqptTable";
	public static final String logeId="_id";
	public static final String logeLogbookId="LogbookId";	// each equipment item will be linked to the relevant dive
	public static final String logeItem="Item";
	
	/**
	 * LogbookId is a plain integer with no foreign-key clause, so SQLite neither checks that the
	 * dive exists nor removes items when a dive row is deleted.
	 */
	private static final String DATABASE_CREATE = "create table " + tblLogEqpt+
			"( "+logeId+" integer Primary Key AUTOINCREMENT, " +
			logeLogbookId+" integer, " + logeItem+" text);"; 
		
	public static void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
	  }
		
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
		      int newVersion) {
		    if (oldVersion < newVersion) {
		      Log.w(LogEqptTable.class.getName(),
		          "Upgrading database from version " + oldVersion + " to "
		              + newVersion);
		    }
	}
}
