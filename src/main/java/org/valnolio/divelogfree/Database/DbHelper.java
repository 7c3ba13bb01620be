/*
 * Opens divelog.db through SQLiteOpenHelper at version 18 and builds or migrates its tables. A
 * fresh database runs onCreate, which delegates to each table class's static onCreate. An older
 * database runs onUpgrade, which walks oldVersion upward through one if block per version, so a
 * single call applies every step from the stored version up to 18. The table classes share
 * GetColumns and join for the rename, recreate, copy and drop rebuilds used from version 11
 * onward.
 */
package org.valnolio.divelogfree.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "divelog.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
	 * as oldVersion and this value as newVersion.
	 */
	public static final int DB_VERSION = 18;
	private final Context ctx;

	private static final String TAG = "DbHelper";

	public DbHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		this.ctx = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		SettingsTable.onCreate(db);
		// Runs after SettingsTable.onCreate because it fills the table just created. ctx is kept
		// for initSettings, which needs it here and in onUpgrade.
		SettingsTable.initSettings(db, ctx);
		
		EqptTable.onCreate(db);
		CertsTable.onCreate(db);
		LogbookTable.onCreate(db);
		LogEqptTable.onCreate(db);
		HyperTable.onCreate(db);
	}

	// Each step upgrades one version (the shared 11 and 12 step goes to 13); the chain stops at a
	// version with no step.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	    String DATABASE_ALTER;
		// Guards the whole chain, so no step runs when oldVersion is not below newVersion.
		if (oldVersion < newVersion) {
			// Any stored equipment rows are discarded, and settings go back to the values
			// initSettings writes. A drop that throws is only logged, and the create still runs.
			if (oldVersion == 3) {
				//Drop settings and equipment and recreate
			    DATABASE_ALTER = "DROP TABLE Settings;";

			    Log.d("DbHelper DLData ", "Drop Settings: " + DATABASE_ALTER);
			    try {
			    db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{

			        Log.v("Dropping Settings exception", e.getMessage());
				}
			    SettingsTable.onCreate(db);
			    SettingsTable.initSettings(db, ctx);
			    
			    DATABASE_ALTER = "DROP TABLE Equipment;";
			    Log.d("DLData", "Dropping Table: " + DATABASE_ALTER);
			    try {
			    db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{

			        Log.v("Dropping Equipment exception", e.getMessage());
				}
			    EqptTable.onCreate(db);
			    
			    oldVersion++;
			}
			// Versions 4, 6 and 8 need no schema change; they only advance the counter so that the
			// next block matches.
			if (oldVersion == 4) {
				oldVersion++;
			}
			// Resets Settings to its initial values and creates the Certificates table.
			if (oldVersion == 5) {
				DATABASE_ALTER = "drop table Settings;";
			    Log.d("DLData", "Dropping Settings: " + DATABASE_ALTER);
			    try {
			    db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{

			        Log.v("Dropping Settings exception", e.getMessage());
				}
			    SettingsTable.onCreate(db);
			    SettingsTable.initSettings(db, ctx);
			    
			    CertsTable.onCreate(db);
			    oldVersion++;
			}
			if (oldVersion == 6) {
				oldVersion++;
			}
			// Drops Settings, Equipment, Logbook and Certificates and recreates them, discarding
			// their rows, with settings refilled by initSettings.
			if (oldVersion == 7) {
				DATABASE_ALTER = "drop table Settings;";
			    try {
			    db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{ Log.v("Dropping Settings exception", e.getMessage()); }
			    DATABASE_ALTER = "drop table Equipment;";
			    try {
			    	 db.execSQL(DATABASE_ALTER);		    	
			    }
				catch (SQLiteException e)
				{ Log.v("Dropping Equipment exception", e.getMessage()); }
			    DATABASE_ALTER = "drop table Logbook;";
			    try {
			    	 db.execSQL(DATABASE_ALTER);		    	
			    }
				catch (SQLiteException e)
				{ Log.v("Dropping logbook exception", e.getMessage()); }
			    DATABASE_ALTER = "drop table Certificates;";
			    try {
			    	db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{ Log.v("Dropping Certificates exception", e.getMessage()); }
				
				SettingsTable.onCreate(db);
				SettingsTable.initSettings(db, ctx);
				CertsTable.onCreate(db);
				EqptTable.onCreate(db);
				LogbookTable.onCreate(db);
				
				oldVersion++;
			}
			if (oldVersion == 8) {
				oldVersion++;
			}
			// Versions 9 and 10 each rebuild Settings from scratch the same way, so a database at
			// version 9 runs both steps.
			if (oldVersion == 9) {
			    DATABASE_ALTER = "drop table Settings;";
			    try {
				db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{ Log.v("Dropping Settings exception", e.getMessage()); }
			    SettingsTable.onCreate(db);
			    SettingsTable.initSettings(db, ctx);
				oldVersion++;
			}
			if (oldVersion == 10) {
				DATABASE_ALTER = "drop table Settings;";
			    try {
			    db.execSQL(DATABASE_ALTER);
			    }
				catch (SQLiteException e)
				{ Log.v("Dropping Settings exception", e.getMessage()); }
			    SettingsTable.onCreate(db);
			    SettingsTable.initSettings(db, ctx);
				oldVersion++;
			}
			// Versions 11 and 12 share one rebuild of Logbook, which leaves either at 13.
			if (oldVersion == 11 || oldVersion == 12)
			{	
				// Lists the old Logbook's columns before the rename frees the name for the new
				// table.
				List<String> columns = GetColumns(db, "Logbook");
				String ALTER_TBL = "ALTER table Logbook RENAME TO temp_Logbook;";
				try {
					db.execSQL(ALTER_TBL);	
				}
				catch (SQLiteException e)
				{
			        Log.v("Altering Logs exception", e.getMessage());
				}
				
				LogbookTable.onCreate(db);
	            // DivePhototext is taken out of the copy list by position, so its old values are
	            // not copied even if the new schema has that column. lastIndexOf gives -1 when the
	            // column is absent, and the guard keeps remove from throwing.
	            int index = columns.lastIndexOf("DivePhototext");
	            if (index != -1)
	                   columns.remove(index);
				// Keeps the overlap with the new Logbook's columns. For example, old [_id, A, B]
				// and new [_id, A, C] copy _id and A; C is left null, and B goes with the temp
				// table.
				columns.retainAll(GetColumns(db, "Logbook"));
				String cols = join(columns, ",");
				try {
				 // The same text forms the column list and the SELECT list, so each value lands in
				 // its same-named column.
				 db.execSQL(String.format( "INSERT INTO %s (%s) SELECT %s from temp_%s", "Logbook", cols, cols, "Logbook") );
				}
				catch (SQLiteException e)
				{
					Log.v("insert into ", e.getMessage()); 
				}
				ALTER_TBL = "drop table temp_Logbook;";
				try {
		    		db.execSQL(ALTER_TBL);
				}
				catch (SQLiteException e)
				{
				    Log.v("Dropping templogbook exception", e.getMessage());
				}
	        	// Set directly rather than incremented so that both 11 and 12 continue at 13.
	        	oldVersion = 13;
			}
	        // Versions 13 and 14 repeat the same Logbook rebuild, so the table matches
	        // LogbookTable's current create statement while the shared columns keep their data.
	        if (oldVersion == 13)
			{	
				List<String> columns = GetColumns(db, "Logbook");
				String ALTER_TBL = "ALTER table Logbook RENAME TO temp_Logbook;";
				try {
					db.execSQL(ALTER_TBL);	
				}
				catch (SQLiteException e)
				{
			        Log.v("Altering Logs exception", e.getMessage());
				}
				
				LogbookTable.onCreate(db);
				columns.retainAll(GetColumns(db, "Logbook"));
				String cols = join(columns, ",");
				try {
				 db.execSQL(String.format( "INSERT INTO %s (%s) SELECT %s from temp_%s", "Logbook", cols, cols, "Logbook") );
				}
				catch (SQLiteException e)
				{
					Log.v("insert into ", e.getMessage()); 
				}
				ALTER_TBL = "drop table temp_Logbook;";
				try {
		    		db.execSQL(ALTER_TBL);
				}
				catch (SQLiteException e)
				{
				    Log.v("Dropping templogbook exception", e.getMessage());
				}
	        	oldVersion++;
			}
	        if (oldVersion == 14)
			{	
				List<String> columns = GetColumns(db, "Logbook");
				String ALTER_TBL = "ALTER table Logbook RENAME TO temp_Logbook;";
				try {
					db.execSQL(ALTER_TBL);	
				}
				catch (SQLiteException e)
				{
			        Log.v("Altering Logs exception", e.getMessage());
				}
				
				LogbookTable.onCreate(db);
				columns.retainAll(GetColumns(db, "Logbook"));
				String cols = join(columns, ",");
				try {
				 db.execSQL(String.format( "INSERT INTO %s (%s) SELECT %s from temp_%s", "Logbook", cols, cols, "Logbook") );
				}
				catch (SQLiteException e)
				{
					Log.v("insert into ", e.getMessage()); 
				}
				ALTER_TBL = "drop table temp_Logbook;";
				try {
		    		db.execSQL(ALTER_TBL);
				}
				catch (SQLiteException e)
				{
				    Log.v("Dropping templogbook exception", e.getMessage());
				}
	        	oldVersion++;
			}
			if (oldVersion == 15)
			{	
				// initSettings is not called in this step, so the stored settings in shared
				// columns survive instead of being reset.
				List<String> columns = GetColumns(db, "Settings");
				String ALTER_TBL = "ALTER table Settings RENAME TO temp_Settings;";
				try {
					db.execSQL(ALTER_TBL);	
				}
				catch (SQLiteException e)
				{
			        Log.v("Altering Settings exception", e.getMessage());
				}
				
				SettingsTable.onCreate(db);
				columns.retainAll(GetColumns(db, "Settings"));
				String cols = join(columns, ",");
				try {
				 db.execSQL(String.format( "INSERT INTO %s (%s) SELECT %s from temp_%s", "Settings", cols, cols, "Settings") );
				}
				catch (SQLiteException e)
				{
					Log.v("insert into ", e.getMessage()); 
				}
				ALTER_TBL = "drop table temp_Settings;";
				try {
		    		db.execSQL(ALTER_TBL);
				}
				catch (SQLiteException e)
				{
				    Log.v("Dropping temp_Settings exception", e.getMessage());
				}
	        	oldVersion++;
			}
	        // Each table's onUpgrade gets 16 and decides for itself; Settings, Logbook, Certificates
	        // and Equipment rebuild at this version, and Sites is created if missing.
	        if (oldVersion == 16)
			{
	        	SettingsTable.onUpgrade(db, oldVersion, newVersion);
	        	LogbookTable.onUpgrade(db, oldVersion, newVersion);
	        	CertsTable.onUpgrade(db, oldVersion, newVersion);
	        	EqptTable.onUpgrade(db, oldVersion, newVersion);
				SiteTable.onUpgrade(db, oldVersion, newVersion);
	        	oldVersion++;
				
			}
			// Only Settings changes from 17 to 18, and the counter ends at 18, the current
			// DB_VERSION.
			if (oldVersion == 17)
			{
				SettingsTable.onUpgrade(db, oldVersion, newVersion);
				oldVersion++;
			}

		}
	}

	/**
	 * Works the same as CertsTable.GetColumns: it returns a modifiable list of the table's column
	 * names, or null after logging if the query throws. The list must be modifiable because the
	 * upgrade steps call retainAll and remove on it.
	 */
	public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
		List<String> ar = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (c != null) {
				ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}
		} catch (Exception e) {
			Log.v(tableName, e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ar;
	}
	 
	/**
	 * Puts delim between items only: [_id, Level] gives _id,Level, a single item gives itself, and
	 * an empty list gives an empty string.
	 */
	public static String join(List<String> list, String delim)
	{
	    StringBuilder buf = new StringBuilder();
	    int num = list.size();
	    for (int i = 0; i < num; i++) {
	        if (i != 0)
	            buf.append(delim);
	        buf.append(list.get(i));
	    }
	    return buf.toString();
	}

}
