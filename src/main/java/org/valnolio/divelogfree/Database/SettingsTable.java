/*
 * Defines the settings table holding unit choices, default sort, numbering and time offsets,
 * medical and contact details, and default cylinder and date format. onCreate builds it,
 * initSettings writes the first row with placeholder values from string resources, and onUpgrade
 * rebuilds the table when coming from version 16 or 17, carrying across every column the old and
 * new layouts share.
 */
package org.valnolio.divelogfree.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.List;

import org.valnolio.divelogfree.R;
import org.valnolio.library.Messages;

public class SettingsTable {
	public static final String tblSettings="Settings";
	public static final String setId="_id";
	public static final String setDiveOffset="DiveOffset";
	public static final String setLastDiveNo="LastDiveNo";
	public static final String setTimeOffset="TimeOffset";
	public static final String setCumDiveTime="CumDiveTime";
	public static final String setUseComputer="UseComputer";
	public static final String setDfltSort="DefaultSort";
	public static final String setDepthUnit="DepthUnit";
	public static final String setPressureUnit="PressureUnit";
	public static final String setTempUnit="TempUnit";
	public static final String setVolumeUnit="VolumeUnit";
	public static final String setWeightUnit="WeightUnit";
	public static final String setDiverName="DiverName";
	public static final String setAllergies="Allergies";
	public static final String setHistory="History";		// previous surgery, etc.
	public static final String setMedication="Medication";	// regular medication
	public static final String setBloodGroup="BloodGroup";
	public static final String setContact="Contact";		// next of kin
	public static final String setDr="Doctor";				// doctor/ hospital
	public static final String setInsurer="Insurer";		// insurance cover details
	public static final String setPolicyNo="PolicyNo";
	public static final String setCylType="DfltCylType";	// default cylinder details
	public static final String setCylSize="DfltCylSize";
	public static final String setDfltAir="DfltAirType";
	public static final String setDateFmt="DateFormat";		// default date format
	
	/**
	 * Units, sort, blood group and the computer flag are integer columns, while the offsets,
	 * cumulative time, cylinder defaults and date format are text; SQLite affinity converts
	 * numeric text put into an integer column and keeps anything else as text.
	 */
	private static final String DATABASE_CREATE = "create table " +
		tblSettings + "( "+ setId +" integer primary key autoincrement, "+
		setDiveOffset+" integer, "+ setLastDiveNo+" integer, "+
		setTimeOffset+" text, "+ setCumDiveTime+" text, "+
		setUseComputer+" integer, "+ setDfltSort+" integer, "+
		setDepthUnit+" integer, "+ setPressureUnit+" integer, "+
		setTempUnit+" integer, "+ setVolumeUnit+" integer, "+
		setWeightUnit+" integer, "+ setDiverName+" text, "+
		setAllergies+" text, "+ setHistory+" text, "+
		setMedication+" text, "+ setBloodGroup+" integer, "+ 
		setContact+" text, "+ setDr+" text, "+
		setInsurer+" text, "+ setPolicyNo+" text, "+
		setCylType+" text, "+ setCylSize+" text, "+
		setDfltAir+" text, "+ setDateFmt+" text); ";	
	
		public static void onCreate(SQLiteDatabase db) {
			    db.execSQL(DATABASE_CREATE);
			  }
		/**
		 * Only versions 16 and 17 trigger a rebuild and any other older version just logs; the two
		 * branches do the same work, and at most one runs since oldVersion can match only one.
		 */
		public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			      int newVersion) {
			    if (oldVersion < newVersion) {
			    	Log.w(SettingsTable.class.getName(),
			    	        "Upgrading database from version " + oldVersion + " to "
			    	            + newVersion);
			    	      if (oldVersion == 16){
					    		// Old column names are read before the rename, because after it
					    		// the name Settings refers to the new table.
					    		List<String> columns = DbHelper.GetColumns(db,tblSettings);
						        String sql = "ALTER table "+tblSettings+" RENAME TO temp_"+tblSettings+";";
						        try{
						            db.execSQL(sql);
						        }catch (SQLiteException ex)
						        {
						            Log.v("Altering "+tblSettings+" exception",ex.getMessage());
						        }
						        onCreate(db);
						        // Keeps only names present in both layouts, so columns added to
						        // the create statement since that version start as NULL in the
						        // copied row, and columns no longer in it lose their data.
						        columns.retainAll(DbHelper.GetColumns(db,tblSettings));
						        String cols = DbHelper.join(columns, ",");
						        try{
							        // Copying _id keeps the existing row at id 1, the id
							        // initSettings gives the settings row.
							        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tblSettings,cols, cols, tblSettings));
						        }catch (SQLiteException ex)
						        {
						            Log.v("insert into ",ex.getMessage());
						        }
						        // Each step catches its own SQLiteException and only logs it, so
						        // the drop runs even if the copy failed.
						        sql = "drop table temp_"+tblSettings+";";
						        try{
						            db.execSQL(sql);
						        }catch (SQLiteException ex)
						        {
						            Log.v("Dropping temp_"+tblSettings+" exception",ex.getMessage());
						        }
						    }
			    	      
					    	 // Repeats the version 16 rebuild for databases coming from version
					    	 // 17.
					    	 if (oldVersion == 17){
						    		List<String> columns = DbHelper.GetColumns(db,tblSettings);
							        String sql = "ALTER table "+tblSettings+" RENAME TO temp_"+tblSettings+";";
							        try{
							            db.execSQL(sql);
							        }catch (SQLiteException ex)
							        {
							            Log.v("Altering "+tblSettings+" exception",ex.getMessage());
							        }
							        onCreate(db);
							        columns.retainAll(DbHelper.GetColumns(db,tblSettings));
							        String cols = DbHelper.join(columns, ",");
							        try{
								        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tblSettings,cols, cols, tblSettings));
							        }catch (SQLiteException ex)
							        {
							            Log.v("insert into ",ex.getMessage());
							        }
							        sql = "drop table temp_"+tblSettings+";";
							        try{
							            db.execSQL(sql);
							        }catch (SQLiteException ex)
							        {
							            Log.v("Dropping temp_"+tblSettings+" exception",ex.getMessage());
							        }
							    }
			    	      
			    	    }
			    }
		
		/**
		 * Writes the first settings row; ctx supplies every placeholder text from resources and
		 * also shows a toast if the insert throws.
		 */
		public static void initSettings(SQLiteDatabase db, Context ctx){
			ContentValues cv = new ContentValues();
			
			// The id is fixed at 1 so the app has a single known settings row; calling this again
			// while that row exists breaks the primary key and adds nothing.
			cv.put(setId, 1);
			cv.put(setDiveOffset, ctx.getResources().getString(R.string.sUnknownInteger));	// value to offset dive numbering
			cv.put(setTimeOffset, ctx.getResources().getString(R.string.sUnknownTime));	// value to offset dive time
			cv.put(setLastDiveNo, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setCumDiveTime,ctx.getResources().getString(R.string.sUnknownTime));
			// UseComputer starts as 1, the only setting given a literal value rather than a
			// resource string.
			cv.put(setUseComputer, 1);
			cv.put(setDfltSort, ctx.getResources().getString(R.string.sUnknownInteger));
			// Placeholder strings go into integer columns here, and SQLite stores them as integers
			// only if they read as numbers. TempUnit and DateFormat are never put, so they start
			// as NULL.
			cv.put(setDepthUnit, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setPressureUnit, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setVolumeUnit, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setWeightUnit, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setCylType, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setCylSize, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setDfltAir, ctx.getResources().getString(R.string.sUnknownInteger));
			
			// Personal and medical fields take the unknown or none-known texts, so every one of
			// them holds readable text from the start.
			cv.put(setDiverName, ctx.getResources().getString(R.string.sUnknown));
			cv.put(setAllergies, ctx.getResources().getString(R.string.sNoneKnown));
			cv.put(setHistory, ctx.getResources().getString(R.string.sNoneKnown));
			cv.put(setMedication, ctx.getResources().getString(R.string.sNoneKnown));
			cv.put(setBloodGroup, ctx.getResources().getString(R.string.sUnknownInteger));
			cv.put(setContact, ctx.getResources().getString(R.string.sUnknown));
			cv.put(setDr, ctx.getResources().getString(R.string.sUnknown));
			cv.put(setInsurer, ctx.getResources().getString(R.string.sUnknown));
			cv.put(setPolicyNo, ctx.getResources().getString(R.string.sUnknown));
			// A SQLiteException here is logged and its message shown as a short toast; the method
			// returns normally either way.
			try{
				db.insert(tblSettings, null, cv);
			} catch (SQLiteException ex)
			{
				Log.v("Insert into database exception", ex.getMessage());
				Messages.shortToast(ctx, ex.getMessage());
			}
		}
		
	}
