/*
 * Declares the HyperTable table with Name, Address, Phone and Info text columns. onCreate runs its
 * create statement, and onUpgrade only logs when the version rises, leaving the stored table
 * unchanged.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class HyperTable 
{
	public static final String tblHyper = "HyperTable";
	public static final String hypId = "_id";
	public static final String hypName = "Name";
	public static final String hypAddress = "Address";
	public static final String hypPhone = "Phone";
	public static final String hypInfo = "Info";

	/**
	 * _id is AUTOINCREMENT, so SQLite does not reuse the ids of deleted rows.
	 */
	private static final String DATABASE_CREATE = "create table " + tblHyper
			+ "( _id integer Primary Key AUTOINCREMENT, Name text, Address text, Phone text, Info text" 
			+ ");";
	
    public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	}
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
	    if (oldVersion < newVersion) 
		{
			Log.w(HyperTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
		}
	}

}
