package org.valnolio.divelogfree;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.library.DateTime;
import org.valnolio.library.LibConstants;

// -------------------------------------------------------------------------------------------------
/**
 * Shows a map with markers for all dives that have valid latitude and longitude i.e. a dive site 
 * marker for all dives.
 * Shows a map with a single marker for a passed row id.  Map moves to mark and zooms to level 12.
 * Map has an action bar containing a HELP, INFORMATION and BUY items.  
 *
 *	@see CoordDialog
 */
public class DiveMap extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Extra key for the mode; value 12 shows one dive from the "_id" extra, any other value or
	 * none shows all dives.
	 */
	public static final String MAP_ACTID	= "MapActId";
	
	private GoogleMap	   gmMap;
	Cursor 		   gCursor;
	private Long    	   glRowId;
	/**
	 * Index into gaDateFmt, reset to 0 when outside it; index 1 makes markers use
	 * DateTime.MMDDYYYY_SLASH_FMT, every other index DateTime.DDMMYYYY_SLASH_FMT.
	 */
	public static int	   giDateFmt;
	private static String[]  gaDateFmt;
	/** Application object field; nothing in this activity assigns it, so it stays null.
	 */
	DiveLogApp 		   gApp;

	/***********************************************************************************************
	 * Gets the map, reads the passed activity id and row id and starts the loaders for the date
	 *	format setting and the dive(s) to show.
	 *						
	 *	@param savedInstanceState - The saved instance state for retrieving an activity previously closed 
	 ***/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		
		gmMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Stays null unless extras were passed; Bundle.getLong gives 0 when "_id" is absent.
		glRowId = null;
		int iActivity = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt gives 0 for a missing key, so a launch without MAP_ACTID falls to the
			// all-dives loader.
			iActivity = extras.getInt(MAP_ACTID);
			glRowId = extras.getLong("_id");
		}

		gaDateFmt = getResources().getStringArray(R.array.arrDateFmt);
		// Loader 20 fills giDateFmt, which the marker builders read to pick the date flag.
		getSupportLoaderManager().initLoader(20, null, this);

		// Only mode 12 loads a single row (loader 19); every other mode loads the whole logbook
		// (loader 18).
		if (iActivity == 12) {
			getSupportLoaderManager().initLoader(19, null, this);
		} else {
			getSupportLoaderManager().initLoader(18, null, this);
		}
	}
	
	/***********************************************************************************************
	 * Creates loaders to retrieve cursor objects and uri table specifications.
	 *   Table --> (_id, Latitude, Longitude, Location, Site, DiveNo, DiveDate)
	 * 	Loader IDs:
	 *		18 - all dives
	 *		19 - a single dive
	 *	  	20 - date format setting
	 *						
	 *	@param id - The loader id passed to initLoader: 18, 19 or 20 (see above)
	 *	@param args - The loader arguments; unused (initLoader passes null) 
	 *	@return {@link Loader} - A loader of the database  
	 ***/
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returned unchanged for an id not handled below, a loader with no uri or projection.
		CursorLoader c = new CursorLoader(getApplicationContext());

		String[] logFields = new String[]{"_id", "Latitude", "Longitude", "Location", "Site", "DiveNo", "DiveDate"};
		String selection;

		switch (id) {
			case 20:
				String[] setFields = new String[]{"_id", "DateFormat"};
				c = new CursorLoader(this, DbProvider.SETTINGS_CONTENT_URI, setFields, null, null, null);
				break;
			case 18:
				c = new CursorLoader(this, DbProvider.LOGBOOK_CONTENT_URI, logFields, null, null, null);
				break;
			case 19:
				// Restricts the logbook query to the row id passed in the "_id" extra.
				selection = "_id = " + glRowId;
				c = new CursorLoader(this, DbProvider.LOGBOOK_CONTENT_URI, logFields, selection, null, null);
				break;
		}
		return c;
	}

	/***********************************************************************************************
	 * Called when a previously created loader has finished its load. Keeps the cursor in gCursor
	 *	and, by loader id, reads the date format setting (20) or adds the dive markers (18, 19)
	 *						
	 *	@param loader - The loader object containing the cursor data 
	 *	@param data - The cursor to hold the Loader object data
	 ***/
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// ShowAllDives and ShowIndividualDive read gCursor rather than a parameter, so it must be
		// set before the switch; it also holds the settings cursor after loader 20 finishes.
		gCursor = data;
		switch (loader.getId()) {
			case 20:
				if (data != null && data.getCount() > 0) {
					data.moveToFirst();
					if (data.isNull(data.getColumnIndex("DateFormat"))) {
						giDateFmt = 0;
					} else {
						giDateFmt = data.getInt(data.getColumnIndex("DateFormat")); 
					}
					// Clamps an out-of-range stored setting; with two formats, 2 or -1 becomes
					// 0.
					if ((giDateFmt < 0  || giDateFmt > gaDateFmt.length-1)) {
						giDateFmt = 0;
					}
				} else {
					giDateFmt = 0;
				}
				if ((giDateFmt < 0  || giDateFmt > gaDateFmt.length-1)) {
					giDateFmt = 0;
				}
				break;
			case 18:
				// An empty logbook leaves the map with no markers.
				if (data != null && data.getCount() > 0) {
					ShowAllDives();
				}
				break;
			case 19:
				if (data != null && data.getCount() > 0) {
					ShowIndividualDive();
				}
				break;
		}
	}
  
	/***********************************************************************************************
	 * Called when a loader has been reset.
	 * 						
	 *	@param loader - The loader object that is being reset 
	 ***/
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
    }

	/***********************************************************************************************
	 * Displays a marker at the latitude/longitude coordinates for each and every dive that has
	 *	latitude/longitude coordinates.  When the marker is clicked an information view pops up
	 *	displaying information for that dive.
	 ***/
	private void ShowAllDives() {	
		String fmtDate;
		double dLat;
		double dLong;
		String sTitle;
		String sDesc;
		int iFmtFlag;
		
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
  		// Walks every row; a row is skipped silently when any coordinate check below fails.
  		gCursor.moveToFirst();
		while (!gCursor.isAfterLast()) {
			String sLat = ""; 
			String sLong = "";
			// A null column becomes an empty string so the length test below skips the row.
			if (!gCursor.isNull(gCursor.getColumnIndex("Latitude"))) {
				sLat = gCursor.getString(gCursor.getColumnIndex("Latitude")).trim(); 
			}
			if (!gCursor.isNull(gCursor.getColumnIndex("Longitude"))) {
				sLong = gCursor.getString(gCursor.getColumnIndex("Longitude")).trim();
			}
			
			if (sLat.length() > 0 && sLong.length() > 0) {
				// Rows holding the sUnknown text as a coordinate are left off the map.
				if (sLat.compareTo(getResources().getString(R.string.sUnknown)) != 0 
					 && sLong.compareTo(getResources().getString(R.string.sUnknown)) != 0) {
					if (CoordDialog.ValidateLatLong(sLat, LibConstants.COORD_LATITUDE) && CoordDialog.ValidateLatLong(sLong, LibConstants.COORD_LONGITUDE)) {
						dLat = convertToGeoPoint(sLat);
						dLong = convertToGeoPoint(sLong);
				
						// DiveDate is read as yyyyMMdd: "20130705" gives year 2013, month 7, day
						// 5. A null DiveDate becomes the sUnknownDate text ("Unknown date"), which
						// goes through the same parse and, not being digits, makes it throw
						// NumberFormatException.
						if (gCursor.isNull(gCursor.getColumnIndex("DiveDate"))) {
							fmtDate = getResources().getString(R.string.sUnknownDate);
						} else {
							fmtDate = gCursor.getString(gCursor.getColumnIndex("DiveDate"));
						}
						// Setting index 1 maps to MMDDYYYY_SLASH_FMT; all other indexes map to
						// DDMMYYYY_SLASH_FMT.
						if (giDateFmt == 1) {
							iFmtFlag = DateTime.MMDDYYYY_SLASH_FMT;					
						} else {
							iFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;
						}
						// The title gets a second "Site" line only when Site is not null.
						if (gCursor.isNull(gCursor.getColumnIndex("Site"))) {
							sTitle = "Location: " + gCursor.getString(gCursor.getColumnIndex("Location"));
						} else {
							sTitle = "Location: " + gCursor.getString(gCursor.getColumnIndex("Location")) + "\nSite: " + 
									 gCursor.getString(gCursor.getColumnIndex("Site")); 
						}
						// formatDate takes day, month, year in that order, the reverse of the
						// stored string.
						sDesc = "Dive No: " + gCursor.getString(gCursor.getColumnIndex("DiveNo")) + "\nDate: " +
							    DateTime.formatDate(Integer.parseInt(fmtDate.substring(6, fmtDate.length())), Integer.parseInt(fmtDate.substring(4, 6)), Integer.parseInt(fmtDate.substring(0, 4)), iFmtFlag);
						gmMap.addMarker(new MarkerOptions()
							.position(new LatLng(dLat, dLong))
							.title(sTitle)
							.snippet(sDesc));
	  				}
				}
			}
			gCursor.moveToNext();
		}
	}
			
	/***********************************************************************************************
	 * Displays a marker at the latitude/longitude coordinate for a dive that has valid
	 *	latitude/longitude coordinates and moves the camera to it.  When the marker is clicked an
	 *	information view pops up displaying information for that dive.
	 ***/
	private void ShowIndividualDive() {	
		double dLat;
		double dLong;
		String sTitle;
		String sDesc;
		int iFmtFlag;
		
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		// Only the first row is used; loader 19 selects by _id, so at most one is expected.
		gCursor.moveToFirst();
		if (gCursor.getCount() > 0) {
			String sLat = "";
			String sLong = "";
			if (!gCursor.isNull(gCursor.getColumnIndex("Latitude"))) {
				sLat = gCursor.getString(gCursor.getColumnIndex("Latitude")).trim();
			}
			if (!gCursor.isNull(gCursor.getColumnIndex("Longitude"))) {
				sLong = gCursor.getString(gCursor.getColumnIndex("Longitude")).trim();
			}
			if (sLat.length() > 0 && sLong.length() > 0) {
				if (sLat.compareTo(getResources().getString(R.string.sUnknown)) != 0 
					 && sLong.compareTo(getResources().getString(R.string.sUnknown)) != 0) {
					if (CoordDialog.ValidateLatLong(sLat, LibConstants.COORD_LATITUDE) && CoordDialog.ValidateLatLong(sLong, LibConstants.COORD_LONGITUDE)) {
						dLat = convertToGeoPoint(sLat);
						dLong = convertToGeoPoint(sLong);

						String fmtDate;
						if (gCursor.isNull(gCursor.getColumnIndex("DiveDate"))) {
							fmtDate = getResources().getString(R.string.sUnknownDate);
						} else {
							fmtDate = gCursor.getString(gCursor.getColumnIndex("DiveDate"));
						}
						if (giDateFmt == 1) {
							iFmtFlag = DateTime.MMDDYYYY_SLASH_FMT;					
						} else {
							iFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;
						}
						if (gCursor.isNull(gCursor.getColumnIndex("Site"))) {
							sTitle = "Location: " + gCursor.getString(gCursor.getColumnIndex("Location"));
						} else {
							sTitle = "Location: " + gCursor.getString(gCursor.getColumnIndex("Location")) + "\nSite: " + 
									 gCursor.getString(gCursor.getColumnIndex("Site")); 
						}
						sDesc = "Dive No: " + gCursor.getString(gCursor.getColumnIndex("DiveNo")) + "\nDate: " +
							    DateTime.formatDate(Integer.parseInt(fmtDate.substring(6, fmtDate.length())), Integer.parseInt(fmtDate.substring(4, 6)), Integer.parseInt(fmtDate.substring(0, 4)), iFmtFlag);
						gmMap.addMarker(new MarkerOptions()
							.position(new LatLng(dLat, dLong))
							.title(sTitle)
							.snippet(sDesc));
						// Centres on the single marker at zoom 12; the all-dives view keeps the
						// default camera.
						gmMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dLat, dLong), 12));
	  				}
				}
			}
		}
	}
	
	/***********************************************************************************************
	 * Converts passed coordinate formatted as dd.dddddd, dd.mm.ss or dd,mm.mmm to a decimal degree
	 *	value dd.dddddd.
	 *	
	 *	@param sInput - The String to convert in dd.dddddd, dd.mm.ss or dd,mm.mmm format
	 *	@return Double - if nothing valid found 0.0 is returned
	 ***/
	static double convertToGeoPoint(String sInput) {
		// Accepts three formats, tested in this order. "12.5" gives 12.5. "12.30.36" gives 12 +
		// (30 + 36/60)/60 = 12.51. "12,30.6" gives 12 + 30.6/60 = 12.51. Minutes and seconds take the
		// sign of the degrees (south, west): "-12.30.36" gives -12.51. Any other text, including
		// empty, gives 0.0.
		double dDD;
		double dMM;
		double dSS; 
		double dRtn = 0.0;
		String [] sValue;
		
		
		if (sInput.length() == 0) {
			dRtn = 0.0;
		} else if (sInput.trim().matches("-?\\d{1,3}\\.\\d*-?")) {
			dRtn = Double.parseDouble(sInput.trim());
		} else if (sInput.matches("-?\\d{1,3}\\.\\d{1,2}\\.\\d{1,2}-?")) {
			// Only this branch and the comma branch skip the trim; callers pass trimmed text.
			sValue = sInput.split("\\.");
			dDD = Double.parseDouble(sValue[0].trim());
			dMM = Double.parseDouble(sValue[1].trim());
			dSS = Double.parseDouble(sValue[2].trim());
			dRtn = dDD + Math.copySign((dMM + (dSS/60.0))/60.0, dDD);	
		} else if (sInput.matches("-?\\d{1,3},\\d{1,2}\\.\\d*-?")) {
			sValue = sInput.split(",");
			dDD = Double.parseDouble(sValue[0].trim());
			dMM = Double.parseDouble(sValue[1].trim());
			dRtn = dDD + Math.copySign(dMM/60.0, dDD);	
		}
		return dRtn;
	}
	
	/***********************************************************************************************
	 * Default android required method
	 *						
	 ***/
	@Override
	public void onStart() {
		super.onStart(); 
	}

	/***********************************************************************************************
	 * Default android required method
	 *						
	 ***/
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/***********************************************************************************************
	 * Default android interface
	 *						
	 ***/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	  
	/***********************************************************************************************
	 * Default android interface
	 * 							
	 ***/
	@Override
	public void onPause() {
		super.onPause();
    }

	/***********************************************************************************************
	 * Default android interface
	 *						
	 ***/
	@Override
	public void onStop() {
		super.onStop();
	}
  
	/***********************************************************************************************
	 * Default android interface
	 *						
	 ***/
	@Override
	public void onDestroy() {
		super.onDestroy();
    }
    
	/***********************************************************************************************
	 * Creates the Menu Items (HELP, INFORMATION and BUY) based on the compile type
	 *
	 *	@param menu - The Menu object to create
	 *	@return boolean - True = creation successful, False = creation failed
	 ***/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater(); 
	    // COMPILE_TYPE 1 selects the alternate store build's menu and store link.
	    if (DiveLogApp.COMPILE_TYPE == 1) {
	    	inflater.inflate(R.menu.helpmenu_amazon, menu);
	    } else {
	    	inflater.inflate(R.menu.helpmenu,menu);
	    }
		return true;
	}

	/***********************************************************************************************
	 * Called on selection of a Menu Item. The following acts based on the Menu Item selected:
	 *		HELP - Calls the HelpTabFrag activity to be displayed
	 *		INFORMATION - Calls the Information activity to be displayed
	 *		BUY - Opens up the store page of the full paid version of the application
	 *
	 *	@param item - The selected Menu Item object
	 *	@return boolean - True = successful run, False = unsuccessful run
	 ***/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		// Only HELP and INFORMATION report the item as handled; BUY and unknown items return
		// false.
		boolean	bOk	= false;
		Bundle b = new Bundle();
	    switch (item.getItemId()) {
	    	case R.id.help:
	    		bOk = true;
	    		b.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX);
    			i = new Intent(this, HelpTabFrag.class);
    			i.putExtras(b);
    			startActivity(i);
	    		break;
	    	case R.id.info:
	    		bOk = true;
	    		i = new Intent(this, Info.class);
	    		startActivity(i);
	    		break; 
	    	case R.id.buy:
	    		i = new Intent(android.content.Intent.ACTION_VIEW);
	    		if (DiveLogApp.COMPILE_TYPE == 1) {
	    			i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
	    		} else {
	    			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
	    		}
	    		startActivity(i);
	    		break;
	    	default:
	    		break;
	    }
		return bOk;
	}  
}
