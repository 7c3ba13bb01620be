/*
 * Holds the Buddys table's name, column names and create statement. onCreate runs that statement,
 * and onUpgrade only logs a warning when the version rises, leaving the table's rows and columns
 * as they are.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BuddyTable 
{
	public static final String tblBuddys = "Buddys";
	public static final String budId = "_id";
	public static final String budName = "BuddyName";

	private static final String DATABASE_CREATE = "create table " + tblBuddys
			+ "( _id integer Primary Key AUTOINCREMENT, BuddyName text" 
			+ ");";

  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }
  
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
	    if (oldVersion < newVersion) 
		{
			Log.w(BuddyTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
		}
	}

}
