/*
 * Defines the table of dive sites, each tied to a location through SiteLocnId and carrying a name,
 * type, coordinates, contact and notes. onCreate builds it, and onUpgrade calls onCreate again
 * when coming from version 16.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SiteTable {
	public static final String tblSites="Sites";
	public static final String siteId="_id";
	/**
	 * SiteLocnId is declared text, while Location._id is an integer.
	 */
	public static final String siteLocId="SiteLocnId";
	public static final String siteName="SiteName";
	public static final String siteType="SiteType";
	public static final String siteLat="SiteLat";
	public static final String siteLong="SiteLong";
	public static final String siteContact="SiteContact";
	public static final String siteNotes="SiteNotes";
	
	/**
	 * The if not exists clause turns this into a no-op on a database that already has a Sites
	 * table, so calling onCreate a second time raises no error.
	 */
	private static final String DATABASE_CREATE = "create table if not exists " +
			tblSites + "( "+ siteId +" integer Primary Key AUTOINCREMENT, "+
			siteLocId+" text, "+ siteName+" text, "+ siteType+" integer, "+
			siteLat+" text, "+ siteLong+" text, "+ siteContact+" text, "+
			siteNotes+" text);"; 
			
		public static void onCreate(SQLiteDatabase db) {
		    db.execSQL(DATABASE_CREATE);
		  }
			
		public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			      int newVersion) {
			    if (oldVersion < newVersion) {
			      Log.w(SiteTable.class.getName(),
			          "Upgrading database from version " + oldVersion + " to "
			              + newVersion);
			      
			      // An upgrade from version 16 creates the table where it is missing and keeps
			      // every existing site. Other older versions only log.
			      if (oldVersion == 16){
			    	  onCreate(db);
			      }
			    }
		}
}
