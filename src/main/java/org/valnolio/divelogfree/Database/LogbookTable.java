/*
 * Holds the logbook schema: the column names other code reads and writes, unit and sort codes, and
 * the create statement. onCreate builds the table. onUpgrade rebuilds it when coming from version
 * 16 by renaming the old table, creating the new one, copying every column the two share and
 * dropping the renamed copy. Each step of that rebuild catches SQLiteException and only logs it,
 * so later steps still run after an earlier one fails.
 */
package org.valnolio.divelogfree.Database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.List;

public class LogbookTable {

	/**
	 * Depth and volume codes both reuse 0 and 1, so a stored value only means something together
	 * with the kind of unit it belongs to.
	 */
	public static final int	DEPTH_FEET=0;		// depth in feet
	public static final	int	DEPTH_METRES=1;		// depth in metres
	public static final int	VOL_LITRES=0;		// volume in Litres
	public static final int	VOL_CU_FEET=1;		// volume in cu ft
	
	/**
	 * Sort order codes 0 to 6, each distinct; ascending and descending dive number are separate
	 * codes rather than a direction flag.
	 */
	public static final int SORT_DIVE_NO_ASC=0;
	public static final int SORT_LOCATION=1;
	public static final int SORT_MAX_DEPTH=2;
	public static final int SORT_RATING=3;
	public static final int SORT_BUDDY=4;
	public static final int SORT_DIVE_TIME=5;
	public static final int SORT_DIVE_NO_DESC=6;
	public static final String tblLogbook="Logbook";
	public static final String logId="_id";
	public static final String logDiveNo="DiveNo";
	public static final String logDiveDate="DiveDate";
	public static final String logTimeIn="TimeIn";
	public static final String logDuration="Duration";
	public static final String logLocation="Location";
	public static final String logSite="Site";
	public static final String logLatitude="Latitude";
	public static final String logLongitude="Longitude";
	public static final String logBoat="Boat";
	public static final String logBuddy="Buddy";
	public static final String logBuddySig="Buddysig";
	public static final String logDiveMaster="DiveMaster";
	public static final String logVisibility="Visibility";
	public static final String logWaterTemp="WaterTemp";
	public static final String logSurfaceTemp="SurfaceTemp";
	public static final String logWeather="Weather";
	public static final String logRating="Rating";
	public static final String logDriftDive="DriftDive";
	public static final String logNightDive="NightDive";
	public static final String logStartPG="StartPG";
	public static final String logLastPG="LastPG";
	public static final String logEndPG="EndPG";
	public static final String logSurfaceInt="SurfaceInt";
	public static final String logMaxDepth="MaxDepth";
	public static final String logSafetyStops="SafetyStops";
	public static final String logCurrDir="CurrDir";
	public static final String logCurrStrength="CurrStrength";
	public static final String logEntryType="EntryType";
	public static final String logWaterType="WaterType";
	public static final String logABT="ABT";
	public static final String logRNT="RNT";
	public static final String logCylType="CylType";
	public static final String logCylinder="Cylinder";
	public static final String logGas="Gas";
	public static final String logStartPressure="StartPressure";
	public static final String logEndPressure="EndPressure";
	public static final String logWeight="Weight";
	public static final String logProtection="Protection";
	public static final String logNotes="Notes";
	public static final String logComputer="Computer";
	public static final String logCumDiveTime="CumDiveTime";
	public static final String logPhoto="DivePhoto";
	public static final String logDrawingPad="DrawingPad";
	public static final String logDiveCost="DiveCost";
		
	/**
	 * Column types follow SQLite affinity, so a text column such as DiveDate or Duration takes any
	 * value, while the real and integer columns convert numeric text on insert. The rebuild in
	 * onUpgrade treats this statement as the full current column set.
	 */
	private static final String DATABASE_CREATE = "create table " +
			tblLogbook + "( "+ logId +" integer Primary Key AUTOINCREMENT, "+
			logDiveNo+" integer, "+ logDiveDate+" text, "+ logTimeIn+" text, "+
			logDuration+" text, "+ logLocation+" text, "+ logSite+" text, "+
			logLatitude+" text, "+ logLongitude+" text, "+ logBoat+" text, "+
			logBuddy+" text, "+ logBuddySig+" text, "+ logDiveMaster+" text, "+
			logVisibility+" text, "+ logWaterTemp+" real, "+ logSurfaceTemp+" real, "+
			logWeather+" text, "+ logRating+" real, "+ logDriftDive+" text, "+
			logNightDive+" text, "+ logStartPG+" integer, "+ logLastPG+" integer, "+
			logEndPG+" integer, "+ logSurfaceInt+" text, "+ logMaxDepth+" real, "+
			logSafetyStops+" text, "+ logCurrDir+" text, "+ logCurrStrength+" text, "+
			logEntryType+" text, "+ logWaterType+" text, "+ logABT+" text, "+
			logRNT+" text, "+ logCylType+" integer, "+ logCylinder+" integer, "+
			logGas+" text, "+ logStartPressure+" integer, "+ logEndPressure+" integer, "+
			logWeight+" real, "+ logProtection+" text, "+ logNotes+" text, "+ 
			logComputer+" integer, "+ logCumDiveTime+" text, "+ logPhoto +" text, "+
			logDrawingPad+" text, "+ logDiveCost+" text"+
			");"; 
		
	public static void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
	  }
		
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
		      int newVersion) {
		    if (oldVersion < newVersion) {
		      Log.w(LogbookTable.class.getName(),
		          "Upgrading database from version " + oldVersion + " to "
		              + newVersion);
		      if (oldVersion == 16){		// rebuild table, keeping the existing columns' data
		    	  
		    		// Column names are read from the old table before it is renamed, since
		    		// afterwards the name Logbook refers to the new table.
		    		List<String> columns = DbHelper.GetColumns(db,tblLogbook);
			        String sql = "ALTER table "+tblLogbook+" RENAME TO temp_"+tblLogbook+";";
			        try{
			            db.execSQL(sql);
			        }catch (SQLiteException ex)
			        {
			            Log.v("Altering "+tblLogbook+" exception",ex.getMessage());
			        }
			        // Builds the new table under the original name now that the old one has moved
			        // to temp_Logbook.
			        onCreate(db);
			        // Keeps only names found in both tables: old columns _id, DiveNo, Extra
			        // against a new set holding _id, DiveNo, DiveCost leave _id, DiveNo, so
			        // Extra's data is discarded and DiveCost starts as NULL in every copied row.
			        columns.retainAll(DbHelper.GetColumns(db,tblLogbook));
			        String cols = DbHelper.join(columns, ",");
			        try{
				        // Copying _id along with the data keeps each dive's identifier, so
				        // LogbookId values stored with equipment items still match their dives.
				        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s", tblLogbook,cols, cols, tblLogbook));
			        }catch (SQLiteException ex)
			        {
			            Log.v("insert into ",ex.getMessage());
			        }
			        // The renamed copy is dropped after the copy attempt, whether or not the
			        // insert succeeded.
			        sql = "drop table temp_"+tblLogbook+";";
			        try{
			            db.execSQL(sql);
			        }catch (SQLiteException ex)
			        {
			            Log.v("Dropping temp_"+tblLogbook+" exception",ex.getMessage());
			        }
		      }
		    }
	}
}
