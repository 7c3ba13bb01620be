/*
 * Shows one dive log entry as a set of tappable fields and writes each edit straight back to the
 * content provider, alongside an ad view chosen by DiveLogApp.COMPILE_TYPE. onCreate takes the row
 * id from the fragment arguments, onCreateView binds the views and string arrays, and
 * onActivityCreated starts the settings loader (9) and the log loader (8), whose results reach
 * initSettings and fillFields through onLoadFinished. Taps open number, text or choice dialogs, or
 * pass the request to the host activity; edited values come back in through updateDate, updateTime
 * and updateData. Deletion runs deleteLog, updSettings, a provider delete, loader 10 and
 * reorgLogs, then finishes the activity. Row ids, unit indexes, the date format and the cursors
 * sit in static fields, so every instance shares them.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import java.util.Calendar;
import java.util.Locale;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.divelogfree.Database.LogbookTable;
import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.AlertRadioDialog;
import org.valnolio.library.DateTime;
import org.valnolio.library.LibConstants;
import org.valnolio.library.Messages;
import org.valnolio.library.StrUtil;

public class LogViewFrag extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, RatingBar.OnRatingBarChangeListener {
	
	public static final String	TAG = "LogViewFrag";
	/**
	 * Field codes. updateData uses them to pick the column to write, and toggleFields uses
	 * ENTRY_TYPE and USE_COMPUTER. DIVE_DATE, SURF_INT, TIME_IN and DIVE_DURATION also travel to
	 * the host listeners and come back as the id or tag in updateDate and updateTime, so each
	 * value must stay distinct.
	 */
	static final int DIVE_NUMBER = 0;
	static final int DIVE_DATE = 1;
	static final int DIVE_LOCATION = 2;
	static final int DIVE_SITE = 3;
	static final int DIVE_LAT = 4;
	static final int DIVE_LONG = 5;
	static final int DIVE_MASTER = 6;
	static final int DIVE_BUDDY = 7;
	static final int ENTRY_TYPE = 8;
	static final int WATER_TYPE = 9;
	static final int NIGHT_DIVE = 10;
	static final int DRIFT_DIVE = 11; 
	static final int CURR_DIR = 12;
	static final int USE_COMPUTER = 13;
	static final int LAST_PG = 14;
	static final int SURF_INT = 15;
	static final int START_PG = 16;
	static final int TIME_IN = 17;
    static final int DIVE_DURATION = 18;
    static final int MAX_DEPTH = 19;
    static final int END_PG = 20;
    static final int SAFETY_STOPS = 21;
    static final int CYL_TYPE = 22;
    static final int CYL_SIZE = 23;
    static final int DIVE_GAS = 24;
    static final int START_PRESSURE = 25;
	static final int END_PRESSURE = 26;
	static final int DIVE_WEIGHT = 27;
	static final int DIVE_PROTECTION = 28;
	static final int SURFACE_TEMP = 29;
	static final int WATER_TEMP = 30;
	static final int VISIBILITY = 31;
	static final int WEATHER = 32;
	static final int DIVE_NOTES = 33;
	static final int DIVE_GALLERY = 34;
	static final int DIVE_RATING = 35;
    static final int CUM_DIVE_TIME = 36;
    static final int DIVE_BOAT = 37;
    static final int BUDDY_SIGNATURE = 38;

	/**
	 * Taken from the "LogActId" argument and forwarded unchanged to the coordinate input activity.
	 */
	private static int giActivity;
	/**
	 * Depth and temperature unit indexes into gaDepth and gaTemp. The depth index also decides
	 * which decimal separator the max depth and visibility dialogs use, and updateData must
	 * reverse the same choice.
	 */
	private static int iDepthUnitIdx, iTempUnitIdx;
	/**
	 * Indexes into gaVol, gaWeight and gaPressure, read from the settings row. A null or
	 * out-of-range value falls back to 0.
	 */
	private int iVolumeUnitIdx, iWeightUnitIdx, iPressureUnitIdx;
	/**
	 * Primary key of the displayed logbook row. It builds the loader 8 selection, every log update
	 * URI, the delete URI and the map extras. Because it is static, a newer instance replaces it
	 * for all instances.
	 */
	private static Long glRowId;
	/**
	 * Primary key of the settings row from the first row of loader 9. The CUM_DIVE_TIME update and
	 * updSettings write to it.
	 */
	private static Long glSetRowId;
	/**
	 * 1 selects month/day/year with slashes and any other value selects day/month/year.
	 * fillFields, onClick, updateDate and updateData must all read the same value, or a date is
	 * parsed in a different field order from the one it was shown in.
	 */
	public static int giDateFmt;
	/**
	 * Copied from the settings LastDiveNo column. updSettings decrements it and stores it when a
	 * log is deleted.
	 */
	private static int giLastDiveNo;
	private TextView tvDiveNo, tvDiveDate, tvLocation, tvSite, tvLat, tvLong, tvBoat, tvBuddy, tvDiveMaster, tvCumDiveTime,
					 tvEntryType, tvWaterType, tvNightDive, tvDriftDive, tvCurrDir, tvUseComp, tvLastPG, tvLastPGHead, tvCylType,
					 tvSurface, tvStartPG, tvStartPGHead, tvTimeIn, tvDuration, tvEndPG, tvEndPGHead, tvMaxDepth, tvDepthUnit, 
					 tvCylinderUnit, tvWeightUnit, tvStartUnit, tvEndUnit, tvGas, tvSafetyStops, tvCylinder, tvWeight, tvProtection, 
					 tvSurfTemp, tvSurfUom, tvWaterTemp, tvVisibility, tvVisUnit, tvWeather, tvStartPressure, tvEndPressure, 
					 tvNotes, tvWaterUom, tvGallery;
	private ImageView ivMap, ivLatLong, ivBuddySig;
	private RatingBar rbRating;
	/**
	 * Fallbacks in effect before the cursor loads. fillFields replaces them and applies its own
	 * defaults for null or out-of-range columns: 1 for night and drift, 0 for the rest.
	 */
	private int iWaterIdx = 0, iNightIdx = 1, iDriftIdx = 1, iCurrIdx = 0, iComputerIdx = 1;
	private static int iEntryIdx = 1;
	/**
	 * Last known rating. onRatingChanged compares against it, so fillFields must assign it before
	 * calling setRating.
	 */
	private static float fRating = 0;
	private int iLastPGIdx = 0, iStartPGIdx = 0, iEndPGIdx = 0;
	/**
	 * The current gas index and the default from settings DfltAirType. fillFields uses the default
	 * when the Gas column is null, unrecognised or out of range.
	 */
	private static int iGasIdx = 0, iDfltGasIdx = 0;
	/**
	 * Default cylinder type index from settings. It replaces a null or out-of-range CylType in
	 * fillFields.
	 */
	private int giDfltCylType, iCylTypeIdx = 0;
	/**
	 * Each listener field is set from the host activity in onAttach, so all of them refer to the
	 * same object.
	 */
	private DateButtonListener dbDiveDate;
	private TimeButtonListener tbSurfInt, tbTimeIn, tbDiveDuration;
	private OptUnavailableListener ouListener;
    /**
     * sDuration holds the Duration text as loaded, or the unknown-time placeholder. updSettings
     * subtracts it from the cumulative time when the log is deleted.
     */
    private String gsBuddySig, sBoatName, sDuration;
	private String[] gaEntryType, gaWaterType, gaYesNo,  gaCylType, 
         			 gaPG, gaTemp, gaDepth, gaVol, gaPressure, gaWeight, gaCompassPoints, gaGasType;
	/**
	 * Loader results kept for the fill, settings and renumbering methods. The loaders own these
	 * cursors, and this class never closes them.
	 */
	private static Cursor gLogCursor, gSetCursor, gReorgCursor;
    private Calendar mDate;	
	/**
	 * Only created in the non-1 build. onResume and onPause check it for null before forwarding.
	 */
	private RefreshHandler handler;
	private MMAdView mmAdView;
	private AdLayout azAdView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments, the static glRowId and giActivity keep whatever a previous instance
        // left in them.
        Bundle extras = getArguments();
        if (extras != null) {
        	giActivity = extras.getInt("LogActId");
        	glRowId = extras.getLong("_id");
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		
		// COMPILE_TYPE 1 inflates the alternate layout with its own ad view. Both layouts must
		// define every view id looked up below, or the matching field is null and the first
		// setOnClickListener throws.
		if (DiveLogApp.COMPILE_TYPE == 1) {				
			v = inflater.inflate(R.layout.logview_amazon, null);
			azAdView = (AdLayout) v.findViewById(R.id.lvAdView);
			AdTargetingOptions adOptions = new AdTargetingOptions();
			azAdView.loadAd(adOptions);			
		} else {
			v = inflater.inflate(R.layout.logview, null);
			// Non-1 build: the ad listener is attached before the first ad request, and the
			// refresh handler wraps the same view so onResume and onPause can drive it.
			MMSDK.setLogLevel(Log.DEBUG);
	        mmAdView = (MMAdView) v.findViewById(R.id.lvAdView);
	        mmAdView.setListener(new mmAdListener());
	        mmAdView.getAd();
			handler = new RefreshHandler(mmAdView);
		}
		
	    v.setDrawingCacheEnabled(false);
		
		// Each editable field registers this fragment as its click listener, and onClick
		// dispatches on the view id. Unit labels, headings, coordinates and cumulative time get no
		// listener, so tapping them does nothing.
		tvDiveNo = (TextView) v.findViewById(R.id.lvDiveNo);
		tvDiveNo.setOnClickListener(this);
		tvDiveDate = (TextView) v.findViewById(R.id.lvDiveDate);
	    tvDiveDate.setOnClickListener(this);
	    tvCumDiveTime = (TextView) v.findViewById(R.id.lvCumDiveTime);
	    ivMap = (ImageView) v.findViewById(R.id.lvMapView);
	    ivMap.setOnClickListener(this);
	    tvLocation = (TextView) v.findViewById(R.id.lvLocation);
	    tvLocation.setOnClickListener(this);
	    tvSite = (TextView) v.findViewById(R.id.lvSite);
	    tvSite.setOnClickListener(this);
	    tvLat = (TextView) v.findViewById(R.id.lvLatitude);
	    tvLong = (TextView) v.findViewById(R.id.lvLongitude);
	    ivLatLong = (ImageView) v.findViewById(R.id.lvLatLongInp);
	    ivLatLong.setOnClickListener(this);
	    tvDiveMaster = (TextView) v.findViewById(R.id.lvDiveMaster);
	    tvDiveMaster.setOnClickListener(this);
	    tvBuddy = (TextView) v.findViewById(R.id.lvBuddy);
	    tvBuddy.setOnClickListener(this);
	    tvEntryType = (TextView) v.findViewById(R.id.lvEntryType);
	    tvEntryType.setOnClickListener(this);
	    tvBoat = (TextView) v.findViewById(R.id.lvBoat);
	    tvBoat.setOnClickListener(this);
	    ivBuddySig = (ImageView) v.findViewById(R.id.lvBuddySig);
	    ivBuddySig.setOnClickListener(this);
	    tvWaterType = (TextView) v.findViewById(R.id.lvWaterType);
	    tvWaterType.setOnClickListener(this);
	    // Database columns store indexes into these resource arrays, so reordering an array
	    // changes what stored values display as and save back as.
	    gaWaterType = getResources().getStringArray(R.array.arrWaterType);
	    tvNightDive = (TextView) v.findViewById(R.id.lvNightDive);
	    tvNightDive.setOnClickListener(this);
	    tvDriftDive = (TextView) v.findViewById(R.id.lvDriftDive);
	    tvDriftDive.setOnClickListener(this);
	    tvCurrDir = (TextView) v.findViewById(R.id.lvCurrDir);
	    tvCurrDir.setOnClickListener(this);
	    tvUseComp = (TextView) v.findViewById(R.id.lvUseComp);
	    tvUseComp.setOnClickListener(this);
	    gaYesNo = getResources().getStringArray(R.array.arrYesNo);
	    tvMaxDepth = (TextView) v.findViewById(R.id.lvMaxDepth);
	    tvMaxDepth.setOnClickListener(this);
	    gaDepth = getResources().getStringArray(R.array.arrDepth);
	    tvLastPG = (TextView) v.findViewById(R.id.lvLastPG);
	    tvLastPG.setOnClickListener(this);
	    gaPG = getResources().getStringArray(R.array.arrPG);
	    tvLastPGHead = (TextView) v.findViewById(R.id.lvLastPGTitle);
	    tvSurface = (TextView) v.findViewById(R.id.lvSurfInt);
	    tvSurface.setOnClickListener(this);
	    tvStartPG = (TextView) v.findViewById(R.id.lvStartPG);
	    tvStartPG.setOnClickListener(this);
	    tvStartPGHead = (TextView) v.findViewById(R.id.lvStartPGTitle);
	    tvTimeIn = (TextView) v.findViewById(R.id.lvTimeIn);
	    tvTimeIn.setOnClickListener(this);
	    tvDuration = (TextView) v.findViewById(R.id.lvDuration);
	    tvDuration.setOnClickListener(this);
	    tvEndPG = (TextView) v.findViewById(R.id.lvEndPG);
	    tvEndPG.setOnClickListener(this);	    
	    tvEndPGHead = (TextView) v.findViewById(R.id.lvEndPGTitle);
	    tvCumDiveTime = (TextView) v.findViewById(R.id.lvCumDiveTime);
	    tvDepthUnit = (TextView) v.findViewById(R.id.lvMaxDepthUom);
	    tvCylinderUnit = (TextView) v.findViewById(R.id.lvCylUom);
	    tvWeightUnit = (TextView) v.findViewById(R.id.lvWeightUom);
	    gaWeight = getResources().getStringArray(R.array.arrWeight);	    
	    tvStartUnit = (TextView) v.findViewById(R.id.lvStartUom);
	    tvEndUnit = (TextView) v.findViewById(R.id.lvEndUom);    
	    tvCylinder = (TextView) v.findViewById(R.id.lvCylSize);	    
	    tvCylinder.setOnClickListener(this);
	    tvCylType = (TextView) v.findViewById(R.id.lvCylType);
		tvCylType.setOnClickListener(this);
		gaCylType = getResources().getStringArray(R.array.arrCylType);
		gaVol = getResources().getStringArray(R.array.arrVolume);
		tvWeight = (TextView) v.findViewById(R.id.lvWeight);
		tvWeight.setOnClickListener(this);
		tvStartPressure = (TextView) v.findViewById(R.id.lvStartPressure);
		tvStartPressure.setOnClickListener(this);
		tvEndPressure = (TextView) v.findViewById(R.id.lvEndPressure);
		tvEndPressure.setOnClickListener(this);
		gaPressure = getResources().getStringArray(R.array.arrPressure);
		tvSafetyStops = (TextView) v.findViewById(R.id.lvSafetyStops);
		tvSafetyStops.setOnClickListener(this);
		tvGas = (TextView) v.findViewById(R.id.lvGas);
		tvGas.setOnClickListener(this);
		tvProtection = (TextView) v.findViewById(R.id.lvProtection);
		tvProtection.setOnClickListener(this);
		gaTemp = getResources().getStringArray(R.array.arrTemp);
		gaCompassPoints = getResources().getStringArray(R.array.arrCompassPoints);
		gaGasType = getResources().getStringArray(R.array.arrAirType);
		tvWaterTemp = (TextView) v.findViewById(R.id.lvWaterTemp);
		tvWaterTemp.setOnClickListener(this);
	    tvSurfTemp = (TextView) v.findViewById(R.id.lvSurfTemp);
	    tvSurfTemp.setOnClickListener(this);
	    tvSurfUom = (TextView) v.findViewById(R.id.lvSurfTempUom);
	    tvWaterUom = (TextView) v.findViewById(R.id.lvWaterTempUom);
	    tvVisibility = (TextView) v.findViewById(R.id.lvVisibility);
	    tvVisibility.setOnClickListener(this);
	    tvVisUnit = (TextView) v.findViewById(R.id.lvVisibilityUom);
	    tvWeather = (TextView) v.findViewById(R.id.lvWeather);
	    tvWeather.setOnClickListener(this);
	    tvGallery = (TextView) v.findViewById(R.id.lvGallery);
	    tvGallery.setOnClickListener(this);
	    tvNotes = (TextView) v.findViewById(R.id.lvNotes);
	    tvNotes.setOnClickListener(this);
	    // Rating changes go through onRatingChanged rather than onClick.
	    rbRating = (RatingBar) v.findViewById(R.id.lvRating);
	    rbRating.setOnRatingBarChangeListener(this);
	    gaDepth = getResources().getStringArray(R.array.arrDepth);
	    gaTemp = getResources().getStringArray(R.array.arrTemp);
		gaEntryType = getResources().getStringArray(R.array.arrEntryType);
		return v;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requests onCreateOptionsMenu and onOptionsItemSelected callbacks for this fragment.
		setHasOptionsMenu(true);
		// Settings are requested before the log row, because fillFields relies on defaults set by
		// initSettings. Both loaders live in the activity's loader manager, so their ids are
		// shared across the activity, and onPause destroys them.
		getActivity().getSupportLoaderManager().initLoader(9, null, this);
		getActivity().getSupportLoaderManager().initLoader(8, null, this);		
	}
    // Activity container must implement the date, time and option listener interfaces
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All five casts target the same activity, and a missing interface raises
        // ClassCastException with a rebuilt message. mDate is set inside the same try.
        try {
            dbDiveDate = (DateButtonListener) activity;
            tbSurfInt = (TimeButtonListener) activity;
            tbTimeIn = (TimeButtonListener) activity;
            tbDiveDuration = (TimeButtonListener) activity;
            ouListener = (OptUnavailableListener) activity;
            mDate = Calendar.getInstance();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DateDetailFragmentButtonListener in Activity");
        }
    }
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Fallback returned for any id other than 8, 9 or 10: a loader with no URI or projection.
		CursorLoader c = new CursorLoader(getActivity().getApplicationContext());
	    
		switch (id) {
		
			// Log row: the selection is built by concatenating the static row id, so glRowId must
			// be set before this loader starts.
			case 8:
				String[] logFields = {"_id", "DiveNo", "DiveDate", "Location",
									  "Site", "Latitude", "Longitude", "DiveMaster",
									  "Buddy", "Buddysig", "SurfaceTemp", "WaterTemp", 
									  "Visibility", "Weather", "Notes", "DivePhoto", 
									  "Rating", "Duration", "Boat", "EntryType", 
									  "WaterType", "NightDive", "DriftDive", "CurrDir", 
									  "Computer", "LastPG", "SurfaceInt", "StartPG",
									  "TimeIn", "Duration", "EndPG", "MaxDepth", 
									  "SafetyStops", "CylType", "Cylinder", "Gas", 
									  "StartPressure", "Weight", "EndPressure", 
									  "Protection"};			
					String LogSelection = "_id = " + glRowId;			        
					c = new CursorLoader(getActivity(), DbProvider.LOGBOOK_CONTENT_URI, logFields, LogSelection, null, null);
					break;
			// Settings: no selection, so every settings row is returned, and initSettings reads
			// only the first.
			case 9:
				String[] setFields = {"_id", "CumDiveTime", "DepthUnit", "TempUnit", 
									  "LastDiveNo", "PressureUnit", "WeightUnit", "VolumeUnit",
									  "DfltCylType", "DfltCylSize", "DfltAirType", 
									  "DateFormat"};			
					c = new CursorLoader(getActivity(), DbProvider.SETTINGS_CONTENT_URI, setFields, null, null, null);
					break;
			// Renumbering scan: _id, DiveNo and DiveDate of every log row, started by deleteLog
			// after the delete.
			case 10:
				String[] logReorg = {"_id", "DiveNo", "DiveDate"};			        
				c = new CursorLoader(getActivity(), DbProvider.LOGBOOK_CONTENT_URI, logReorg, null, null, null);
				break;
		}
	    
	    return c;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// The loader id names which cursor arrived. Each branch stores it in its static field
		// before the method that reads that field.
		int id = loader.getId();
	    switch (id) {
	        case 8: 
	        	gLogCursor = data;
	        	fillFields();
	        	break;
	        case 9:
	        	gSetCursor = data;
	        	initSettings();
	        	break;
	        case 10:
	        	gReorgCursor = data;
	        	// Renumbers rows after the number shown in tvDiveNo, which must still hold the
	        	// deleted dive's integer number, or parseInt throws.
	        	reorgLogs(Integer.parseInt(tvDiveNo.getText().toString()));
	        default:
	            break;
	    }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Reads the first settings row into the unit indexes, defaults and cumulative time label. With
	 * an empty cursor nothing changes, and the fields keep their defaults or values from an
	 * earlier instance.
	 */
	private void initSettings() {

		if (gSetCursor.getCount() > 0) {
 			gSetCursor.moveToFirst();

 			// Later updates to CumDiveTime and LastDiveNo target this key.
 			glSetRowId = gSetCursor.getLong(gSetCursor.getColumnIndex("_id"));
			    		
 			// Null shows the unknown-time placeholder. updateTime later splits this text on ':'
 			// into hours and minutes.
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("CumDiveTime"))) {
 				tvCumDiveTime.setText(getResources().getString(R.string.sUnknownTime));
 			} else {
 				tvCumDiveTime.setText(gSetCursor.getString(gSetCursor.getColumnIndex("CumDiveTime")));
 			}
 			
 			// Every unit index below follows the same pattern: null becomes 0, and any value
 			// outside the array bounds also becomes 0. For example, DepthUnit 5 with a two-entry
 			// gaDepth resolves to 0.
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DepthUnit"))) {
 				iDepthUnitIdx = 0;
 			} else {
 				iDepthUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("DepthUnit"));
 			}
 			if (iDepthUnitIdx < 0 || iDepthUnitIdx > gaDepth.length - 1) {
 				iDepthUnitIdx = 0;
 			}
 			// The max depth and visibility unit labels use the depth unit array.
 			tvDepthUnit.setText(gaDepth[iDepthUnitIdx]);
 			tvVisUnit.setText(gaDepth[iDepthUnitIdx]);
 			
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("PressureUnit"))) {
 				iPressureUnitIdx = 0;
 			} else {
 				iPressureUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("PressureUnit"));
 			}
 			if (iPressureUnitIdx < 0 || iPressureUnitIdx > gaPressure.length - 1) {
 				iPressureUnitIdx = 0;
 			}
 			tvStartUnit.setText(gaPressure[iPressureUnitIdx]);
 			tvEndUnit.setText(gaPressure[iPressureUnitIdx]);
 			
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("VolumeUnit"))) {
 				iVolumeUnitIdx = 0;
 			} else {
 				iVolumeUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("VolumeUnit"));	
 			}
 			if (iVolumeUnitIdx < 0 || iVolumeUnitIdx > gaVol.length - 1) {
 				iVolumeUnitIdx = 0;
 			}
 			tvCylinderUnit.setText(gaVol[iVolumeUnitIdx]);

 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("WeightUnit"))) {
 				iWeightUnitIdx = 0;
 			} else {
 				iWeightUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("WeightUnit"));
 			}
 			if (iWeightUnitIdx < 0 || iWeightUnitIdx > gaWeight.length - 1) {
 				iWeightUnitIdx = 0;
 			}
 			tvWeightUnit.setText(gaWeight[iWeightUnitIdx]);
 			
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("TempUnit"))) {
 				iTempUnitIdx = 0;
 			} else {
 				iTempUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("TempUnit"));
 			}
 			if (iTempUnitIdx < 0 || iTempUnitIdx > gaTemp.length - 1) {
 				iTempUnitIdx = 0;
 			}
 			tvWaterUom.setText(gaTemp[iTempUnitIdx]);
 			tvSurfUom.setText(gaTemp[iTempUnitIdx]);
 			
 			// Not displayed here. fillFields uses it when a log row has no usable CylType.
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DfltCylType"))) {
 				giDfltCylType = 0;
 			} else {
 				giDfltCylType = gSetCursor.getInt(gSetCursor.getColumnIndex("DfltCylType"));
 			}
 			if (giDfltCylType < 0 || giDfltCylType > gaCylType.length - 1) {
 				giDfltCylType = 0;
 			}
 		 			
 			// Fallback for the log's Gas column in fillFields.
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DfltAirType"))) {
 				iDfltGasIdx = 0;
 			} else {
 				iDfltGasIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("DfltAirType"));
 			}
 			if (iDfltGasIdx < 0 || iDfltGasIdx > gaGasType.length - 1) {
 				iDfltGasIdx = 0;
 			}
 			
 			// Null becomes 0. No range check is made, so a negative stored value is kept and
 			// decremented by updSettings.
 			if (gSetCursor.isNull(gSetCursor.getColumnIndex("LastDiveNo"))) {
 				giLastDiveNo = 0;
 			} else {
 				giLastDiveNo = gSetCursor.getInt(gSetCursor.getColumnIndex("LastDiveNo"));
 			}

 			// The DateFormat column is loaded but not read, so with this assignment every date is
 			// shown and parsed in day/month/year order.
 			giDateFmt = 0;
		}
	}
	

	/**
	 * Copies the first row of the log cursor into the views. Empty text becomes a placeholder, and
	 * each index column is range-checked against its array. An empty cursor leaves the views as
	 * they were.
	 */
	private void fillFields() {
		int iFmtFlag;
		
		if (gLogCursor.getCount() > 0) {
 			gLogCursor.moveToFirst();

 			// getColumnIndexOrThrow fails loudly if DiveNo is missing from the projection, while
 			// the other columns use getColumnIndex.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("DiveNo"))) {
 				tvDiveNo.setText(getResources().getString(R.string.sUnknownInteger));
 			} else {
 				tvDiveNo.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("DiveNo")));
 			}

 			// DiveDate is stored as yyyyMMdd. Year is chars 0-4, month 4-6, and day runs from 6 to
 			// the end. For example, "20130715" gives day 15, month 7, year 2013, shown as
 			// "15/07/2013" when giDateFmt is not 1. Anything shorter than 8 chars shows the
 			// unknown-date placeholder.
 			String sDate = "";
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("DiveDate"))) {
 				
 			} else {
 				sDate = gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("DiveDate"));
 			}
 			if (sDate != null && sDate.length() >= 8) {
 				if (giDateFmt == 1) {
	 				iFmtFlag = DateTime.MMDDYYYY_SLASH_FMT;
	 			} else {
	 				iFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;
	 			}
 				tvDiveDate.setText(DateTime.formatDate(Integer.parseInt(sDate.substring(6, sDate.length())), 
	 					   Integer.parseInt(sDate.substring(4, 6)), Integer.parseInt(sDate.substring(0, 4)), 
	 					   iFmtFlag));
 			} else {
 				tvDiveDate.setText(getResources().getString(R.string.sUnknownDate));
 			}

 			// A null or out-of-range entry type becomes 0. toggleFields below then hides the boat
 			// field and clears its text for index 0.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("EntryType"))) {
 				iEntryIdx = 0;
 			} else {
 				iEntryIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("EntryType"));
 			}
 			if (iEntryIdx < 0 || iEntryIdx > gaEntryType.length - 1) {
 				iEntryIdx = 0;
 			}
 			
 			// The boat text is set before toggleFields runs, so for entry type 0 the text is
 			// blanked right after it is assigned.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Boat"))) {
 				sBoatName = "";
 			} else {
 				sBoatName = gLogCursor.getString(gLogCursor.getColumnIndex("Boat"));
 			}
 			if (sBoatName.trim().length() < 1) {
 				sBoatName = getResources().getString(R.string.sUnknown);
 			}		
 			tvEntryType.setText(gaEntryType[iEntryIdx]);
 			tvBoat.setText(sBoatName);
 			toggleFields(ENTRY_TYPE, iEntryIdx);
 			
 			// Duration is read twice: here into sDuration for the delete-time subtraction, and
 			// again below into tvDuration.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Duration"))) {
 				sDuration = "";
 			} else {
 				sDuration = gLogCursor.getString(gLogCursor.getColumnIndex("Duration"));
 			}
 			if (sDuration.trim().length() < 1) {
 				sDuration = getResources().getString(R.string.sUnknownTime);
 			}
 			
 			// Text columns follow one pattern: null gives an empty string, and trimmed empty text
 			// is replaced by a placeholder. The placeholder varies by kind (sUnknown,
 			// sUnknownInteger, sUnknownDecimal, sUnknownTime). onClick compares against sUnknown
 			// so that text dialogs open with an empty value.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Location"))) {
 				tvLocation.setText("");
 			} else {
 				tvLocation.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Location")));
 			} 
 			if (tvLocation.getText().toString().trim().length() < 1) {
 				tvLocation.setText(getResources().getString(R.string.sUnknown));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Site"))) {
 				tvSite.setText("");
 			} else {
 				tvSite.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Site")));
 			}
 			if (tvSite.getText().toString().trim().length() < 1) {
 				tvSite.setText(getResources().getString(R.string.sUnknown));
 			}
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Longitude"))) {
 				tvLong.setText("");
 			} else {
 				tvLong.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Longitude")));
 			}
 			if (tvLong.getText().toString().trim().length() < 1) {
 				tvLong.setText(getResources().getString(R.string.sUnknown));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Latitude"))) {
 				tvLat.setText("");
 			} else {
 				tvLat.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Latitude")));
 			}
 			if (tvLat.getText().toString().trim().length() < 1) {
 				tvLat.setText(getResources().getString(R.string.sUnknown));
 			} 
 			// Runs after both coordinates are set, because it decides map icon visibility from
 			// both texts.
 			CheckLatLong();
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("DiveMaster"))) {
 				tvDiveMaster.setText("");
 			} else {
 				tvDiveMaster.setText(gLogCursor.getString(gLogCursor.getColumnIndex("DiveMaster")));
 			}
 			if (tvDiveMaster.getText().toString().trim().length() < 1) {
 				tvDiveMaster.setText(getResources().getString(R.string.sUnknown));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Buddy"))) {
 				tvBuddy.setText("");
 			} else {
 				tvBuddy.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Buddy")));
 			}
 			if (tvBuddy.getText().toString().trim().length() < 1) {
 				tvBuddy.setText(getResources().getString(R.string.sUnknown));
 			} 
 			
 			// The Buddysig column is loaded but not read here, so the no-signature image is shown
 			// for every row.
 			gsBuddySig = "";
 			ivBuddySig.setImageResource(R.drawable.nosignature); 
 		 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("WaterTemp"))) {
 				tvWaterTemp.setText("");
 			} else {
 				tvWaterTemp.setText(gLogCursor.getString(gLogCursor.getColumnIndex("WaterTemp")));
 			}
 			if (tvWaterTemp.getText().toString().trim().length() < 1) {
 				tvWaterTemp.setText(getResources().getString(R.string.sUnknownDecimal));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("SurfaceTemp"))) {
 				tvSurfTemp.setText("");
 			} else {
 				tvSurfTemp.setText(gLogCursor.getString(gLogCursor.getColumnIndex("SurfaceTemp")));
 			}
 			if (tvSurfTemp.getText().toString().trim().length() < 1) {
 				tvSurfTemp.setText(getResources().getString(R.string.sUnknownDecimal));
 			} 

 			 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Visibility"))) {
 				tvVisibility.setText("");
 			} else {
 				tvVisibility.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Visibility")));
 			}
 			if (tvVisibility.getText().toString().trim().length() < 1) {
 				tvVisibility.setText(getResources().getString(R.string.sUnknownInteger));
 			} 
 			
			if (gLogCursor.isNull(gLogCursor.getColumnIndex("WaterType"))) {
 				iWaterIdx = 0;
 			} else {
 				iWaterIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("WaterType"));			
 			}
			if (iWaterIdx < 0 || iWaterIdx > gaWaterType.length - 1) {
 				iWaterIdx = 0;
 			} 
			tvWaterType.setText(gaWaterType[iWaterIdx]);			
			
 			// Night and drift fall back to index 1 of gaYesNo when null or out of range. Computer,
 			// below, falls back to 0.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("NightDive"))) {
 				iNightIdx = 1;
 			} else {
 				iNightIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("NightDive"));			
 			}
 			if (iNightIdx < 0 || iNightIdx > gaYesNo.length - 1) {
 				iNightIdx = 1;
 			}
 			tvNightDive.setText(gaYesNo[iNightIdx]);			
			 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("DriftDive"))) {
 				iDriftIdx = 1;
 			} else {
 				iDriftIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("DriftDive"));			
 			}
 			if (iDriftIdx < 0 || iDriftIdx > gaYesNo.length - 1) {
 				iDriftIdx = 1;
 			}
 			tvDriftDive.setText(gaYesNo[iDriftIdx]);			
			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("CurrDir"))) {
 				iCurrIdx = 0;
 			} else {
 				iCurrIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("CurrDir"));			
 			}
 			if (iCurrIdx < 0 || iCurrIdx > gaCompassPoints.length - 1) {
 				iCurrIdx = 0;
 			}
			tvCurrDir.setText(gaCompassPoints[iCurrIdx]);			
		
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Computer"))) {
 				iComputerIdx = 0;
 			} else {
 				iComputerIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("Computer"));			
 			}
 			if (iComputerIdx < 0 || iComputerIdx > gaYesNo.length - 1) {
 				iComputerIdx = 0;
 			}
			tvUseComp.setText(gaYesNo[iComputerIdx]);			
			// Index 0 hides the three pressure-group values and their headings. Any other index
			// shows them.
			toggleFields(USE_COMPUTER, iComputerIdx);			
			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("LastPG"))) {
 				iLastPGIdx = 0;
 			} else {
 				iLastPGIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("LastPG"));			
 			}
 			if (iLastPGIdx < 0 || iLastPGIdx > gaPG.length - 1) {
 				iLastPGIdx = 0;
 			}
			tvLastPG.setText(gaPG[iLastPGIdx]);			
		
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("SurfaceInt"))) {
 				tvSurface.setText("");
 			} else {
 				tvSurface.setText(gLogCursor.getString(gLogCursor.getColumnIndex("SurfaceInt")));
 			}
 			if (tvSurface.getText().toString().trim().length() < 1) {
 				tvSurface.setText(getResources().getString(R.string.sUnknownTime));
 			} 
  			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("StartPG"))) {
 				iStartPGIdx = 0;
 			} else {
 				iStartPGIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("StartPG"));			
 			}
 			if (iStartPGIdx < 0 || iStartPGIdx > gaPG.length - 1) {
 				iStartPGIdx = 0;
 			}
			tvStartPG.setText(gaPG[iStartPGIdx]);			
			
 			// TimeIn is stored as 24-hour "H:MM". When non-empty it must contain a colon followed
 			// by an integer minute, or the split and parse throw.
 			String sTime = "";
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("TimeIn"))) {
 				
 			} else {
 				sTime = gLogCursor.getString(gLogCursor.getColumnIndex("TimeIn"));
 			}
 			if (sTime.trim().length() > 0) {
 				String[] strTime = sTime.split(":");
				int iHr = Integer.parseInt(strTime[0]);
				int iMin = Integer.parseInt(strTime[1]);

				if (DateFormat.is24HourFormat(getActivity())) {
					tvTimeIn.setText(DateTime.formatTime(iHr, iMin, 0, "", DateTime.HHMM_COLON_FMT));
				} else {
					// 12-hour display: hour 0 becomes 12 AM, 12 stays 12 PM, and 13-23 lose 12 and
					// become PM. "14:05" shows as 2:05 PM and "00:30" as 12:30 AM.
					String sAmPm = "AM";
					if (iHr == 0) {
						iHr = 12;
					} else if (iHr == 12) {
						sAmPm = "PM";
					} else if (iHr > 12) {
						iHr = iHr - 12;
						sAmPm = "PM";
					}
					tvTimeIn.setText(DateTime.formatTime(iHr, iMin, 0, sAmPm, DateTime.HHMM_COLON_AMPM_FMT));
				}
 			} else {
 				tvTimeIn.setText(getResources().getString(R.string.sUnknownTime));
 			}
   		
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Duration"))) {
 				tvDuration.setText("");
 			} else {
 				tvDuration.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Duration")));
 			}
 			if (tvDuration.getText().toString().trim().length() < 1) {
 				tvDuration.setText(getResources().getString(R.string.sUnknownTime));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("EndPG"))) {
 				iEndPGIdx = 0;
 			} else {
 				iEndPGIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("EndPG"));			
 			}
 			if (iEndPGIdx < 0 || iEndPGIdx > gaPG.length - 1) {
 				iEndPGIdx = 0;
 			}
			tvEndPG.setText(gaPG[iEndPGIdx]);			
			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("MaxDepth"))) {
 				tvMaxDepth.setText("");
 			} else {
 				tvMaxDepth.setText(gLogCursor.getString(gLogCursor.getColumnIndex("MaxDepth")).trim());
 			}
 			if (tvMaxDepth.getText().toString().trim().length() < 1) {
 				tvMaxDepth.setText(getResources().getString(R.string.sUnknownDecimal));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("SafetyStops"))) {
 				tvSafetyStops.setText("");
 			} else {
 				tvSafetyStops.setText(gLogCursor.getString(gLogCursor.getColumnIndex("SafetyStops")));
 			}
 			if (tvSafetyStops.getText().toString().trim().length() < 1) {
 				tvSafetyStops.setText(getResources().getString(R.string.sUnknown));
 			} 
 			
 			// A null or out-of-range type uses the settings default rather than 0, so
 			// giDfltCylType must already be set by initSettings.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("CylType"))) {
 				iCylTypeIdx = giDfltCylType;
 			} else {
 				iCylTypeIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("CylType"));			
 			}
 			if (iCylTypeIdx < 0 || iCylTypeIdx > gaCylType.length - 1) {
 				iCylTypeIdx = giDfltCylType;
 			}
			tvCylType.setText(gaCylType[iCylTypeIdx]);		
			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Cylinder"))) {
 				tvCylinder.setText("");
 			} else {
 				tvCylinder.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Cylinder")));
 			}
 			if (tvCylinder.getText().toString().trim().length() < 1) {
 				tvCylinder.setText(getResources().getString(R.string.sUnknownInteger));
 			} 
 			
 			// A numeric Gas value is used directly as an index. Text is matched case-insensitively
 			// in this order: "air" gives 0, "nitrox32" 1, "nitrox36" 2, "rebreather" 3, and
 			// anything else the settings default. "Nitrox32" lowercases to "nitrox32" and resolves
 			// to 1. Any text containing "air" maps to 0 before the later checks run.
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Gas"))) {
 				iGasIdx = iDfltGasIdx;
 			} else {
 				String sTemp = gLogCursor.getString(gLogCursor.getColumnIndex("Gas"));
 				
 				if (StrUtil.uNumValid(sTemp)) {
 					iGasIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("Gas"));
 				} else {
 					if (sTemp.toLowerCase(Locale.getDefault()).contains("air")) {
 						iGasIdx = 0;
 					} else  if (sTemp.toLowerCase(Locale.getDefault()).contains("nitrox32")) {
 						iGasIdx = 1;
 					} else  if (sTemp.toLowerCase(Locale.getDefault()).contains("nitrox36")) {
 						iGasIdx = 2;
 					} else  if (sTemp.toLowerCase(Locale.getDefault()).contains("rebreather")) {
 						iGasIdx = 3;
 					} else {
 						iGasIdx = iDfltGasIdx;					
 					}
 				}
 			}
 			// The range check also covers a numeric value outside gaGasType.
 			if (iGasIdx < 0 || iGasIdx > gaGasType.length - 1) {
 				iGasIdx = iDfltGasIdx;
 			}
			tvGas.setText(gaGasType[iGasIdx]);		
			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("StartPressure"))) {
 				tvStartPressure.setText("");
 			} else {
 				tvStartPressure.setText(gLogCursor.getString(gLogCursor.getColumnIndex("StartPressure")));
 			}
 			if (tvStartPressure.getText().toString().trim().length() < 1) {
 				tvStartPressure.setText(getResources().getString(R.string.sUnknownInteger));
 			} 
  			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("EndPressure"))) {
 				tvEndPressure.setText("");
 			} else {
 				tvEndPressure.setText(gLogCursor.getString(gLogCursor.getColumnIndex("EndPressure")));
 			}
 			if (tvEndPressure.getText().toString().trim().length() < 1) {
 				tvEndPressure.setText(getResources().getString(R.string.sUnknownInteger));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Weight"))) {
 				tvWeight.setText("");
 			} else {
 				tvWeight.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Weight")));
 			}
 			if (tvWeight.getText().toString().trim().length() < 1) {
 				tvWeight.setText(getResources().getString(R.string.sUnknownInteger));
 			} 

 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Protection"))) {
 				tvProtection.setText("");
 			} else {
 				tvProtection.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Protection")));
 			}
 			if (tvProtection.getText().toString().trim().length() < 1) {
 				tvProtection.setText(getResources().getString(R.string.sUnknown));
 			} 

 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Weather"))) {
 				tvWeather.setText("");
 			} else {
 				tvWeather.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Weather")));
 			}
 			if (tvWeather.getText().toString().trim().length() < 1) {
 				tvWeather.setText(getResources().getString(R.string.sUnknown));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Rating"))) {
 				fRating = 0;
 			} else {
 				fRating = gLogCursor.getFloat(gLogCursor.getColumnIndex("Rating"));			
 			}
 			// Only negative ratings are clamped. An upper bound is left to the RatingBar.
 			if (fRating < 0) {
 				fRating = 0;
 			} 	
 			rbRating.setRating(fRating);
			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("DivePhoto"))) {
 				tvGallery.setText("");
 			} else {
 				tvGallery.setText(gLogCursor.getString(gLogCursor.getColumnIndex("DivePhoto")));
 			}
 			// The gallery placeholder differs from the others. updateData recognises it and stores
 			// an empty path in its place.
 			if (tvGallery.getText().toString().trim().length() < 1) {
 				tvGallery.setText(getResources().getString(R.string.sEnterGalleryPath));
 			} 
 			
 			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Notes"))) {
 				tvNotes.setText("");
 			} else {
 				tvNotes.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Notes")));
 			}
 			// onClick compares against sNoNotes, not sUnknown, to open the notes dialog empty.
 			if (tvNotes.getText().toString().trim().length() < 1) {
 				tvNotes.setText(getResources().getString(R.string.sNoNotes));
 			} 
 		}
	}
	
    @Override
	public void onClick(View v) {
		// A fresh bundle per tap. Each branch fills only the keys its dialog or activity reads.
		Bundle bundle = new Bundle();
    	
    	switch (v.getId()) {   	    
    	    // Taps on these fields only notify the host that the option is unavailable, so nothing
    	    // is edited.
    	    case R.id.lvDiveNo:
    	    case R.id.lvBuddySig:
    	    case R.id.lvEntryType:
    	    case R.id.lvBoat:
    	    case R.id.lvWaterType:
    	    case R.id.lvNightDive:
    	    case R.id.lvDriftDive:
    	    case R.id.lvCurrDir:
    	    case R.id.lvCylType:
    	    case R.id.lvGallery:    	    	
    	    	ouListener.onOptionUnavailable();
    	    	break;

    	    case R.id.lvDiveDate:
    	    	// The date text is parsed only when it is exactly 10 chars, such as "15/07/2013".
    	    	// The placeholder falls through, and the host receives today's date.
    	    	Calendar cal = Calendar.getInstance();
    	    	if (tvDiveDate.getText().length() == 10) {
	    	    	String[] strDate = tvDiveDate.getText().toString().split("/");
	    	    	int iMonth = 0, iDay = 0, iYear = 0;
	    	    	
	    	    	if (giDateFmt == 1) { 
	    	    		iYear = Integer.parseInt(strDate[2]);
	    	    		iDay = Integer.parseInt(strDate[1]);
	    	    		// Calendar months are 0-based, so the displayed month drops by 1.
	    	    		// "15/07/2013" with giDateFmt 0 sets year 2013, month 6, day 15.
	    	    		iMonth = Integer.parseInt(strDate[0]) - 1;
	    	    	} else { 
	    	    		iYear = Integer.parseInt(strDate[2]);
	    	    		iMonth = Integer.parseInt(strDate[1]) - 1;
	    	    		iDay = Integer.parseInt(strDate[0]);
	    	    	}
	    	        cal.set(iYear, iMonth, iDay);
    	    	}
    	        dbDiveDate.onDateButtonClicked(cal, DIVE_DATE);
    	        break;
    	    	
    	    case R.id.lvMapView:
    	    	// The map activity receives the current row id with MapActId 12.
    	    	bundle.putInt("MapActId", 12);
    	    	bundle.putLong("_id", glRowId);
        		Intent i = new Intent(getActivity(), DiveMap.class);
        		i.putExtras(bundle);
        		
        		startActivity(i);
        		break;

    	    case R.id.lvLocation:
    	    	// Single-line text dialog limited to 50 chars. The sUnknown placeholder is sent as
    	    	// an empty value, so it never becomes the initial text. The tag is the fragment
    	    	// tag the dialog is shown under.
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strLocation));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvLocation.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvLocation.getText().toString());
    	    	}
    	    	showEditDialog("Location", bundle);
    	    	break;
    	    
    	    case R.id.lvSite:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strSite));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvSite.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvSite.getText().toString());
    	    	}
				showEditDialog("Site", bundle);
    	    	break;    	    
    	    
    	    case R.id.lvLatLongInp:
    	    	// The coordinate texts are passed as displayed, placeholder included.
    	    	// onActivityResult handles request code 13.
    	    	bundle.putInt("LogActId", giActivity);
				bundle.putString("Latitude", tvLat.getText().toString().trim());
				bundle.putString("Longitude", tvLong.getText().toString().trim());
				bundle.putString("Location", tvLocation.getText().toString().trim());

				Intent ia = new Intent(getActivity(), CoordInpAct.class);
				ia.putExtras(bundle);
				startActivityForResult(ia, 13);
				break;
    	    
    	    case R.id.lvDiveMaster:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strDiveMaster));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvDiveMaster.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvDiveMaster.getText().toString());
    	    	}
				showEditDialog("DiveMaster", bundle);
    	    	break;    	    
    	    	
    	    case R.id.lvBuddy:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strBuddy));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvBuddy.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvBuddy.getText().toString());
    	    	}
				showEditDialog("Buddy", bundle);
    	    	break;    	    	
    	    case R.id.lvUseComp:
    	    	// Choice dialogs receive the full array and the current index as the preselected
    	    	// item.
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strUseComputer));
    	    	bundle.putStringArray("DlgItems", gaYesNo);
    	    	bundle.putInt("DlgArrIdx", iComputerIdx);
				showRadioDialog("Computer", bundle);
    	    	break;    	    
    	    case R.id.lvLastPG:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strLastPG));
    	    	bundle.putStringArray("DlgItems", gaPG);
    	    	bundle.putInt("DlgArrIdx", iLastPGIdx);
				showRadioDialog("LastPG", bundle);
    	    	break; 
    	    case R.id.lvSurfInt:
    	        // Surface interval text "H:MM" is parsed when it has a colon. Otherwise the
    	        // current time goes to the host. set(0, 0, 0, hr, min) fills hour and minute with
    	        // the date fields at zero.
    	        cal = Calendar.getInstance();
    	        if (tvSurface.getText().toString().indexOf(":") != -1) {
    	        	String[] strTime = tvSurface.getText().toString().split(":");
    	        	int iMin = Integer.parseInt(strTime[1]), iHr = Integer.parseInt(strTime[0]);
    	        	cal.set(0, 0, 0, iHr, iMin);
    	        }
    	        tbSurfInt.onTimeButtonClicked(cal, SURF_INT);
    	        break;    	    
    	    case R.id.lvStartPG:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strStartPG));
    	    	bundle.putStringArray("DlgItems", gaPG);
    	    	bundle.putInt("DlgArrIdx", iStartPGIdx);
				showRadioDialog("StartPG", bundle);
    	    	break; 
    	    case R.id.lvTimeIn:
    	        cal = Calendar.getInstance();
    	        // Parses the displayed time back to 24-hour: "2:05 PM" splits into "2" and "05
    	        // PM", giving hour 14, minute 5. "12:30 AM" gives hour 0. A 24-hour display has no
    	        // suffix and is used as is.
    	        if (tvTimeIn.getText().toString().indexOf(":") != -1) {
    	        	String[] strTime = tvTimeIn.getText().toString().split(":");
    	        	int iHr = Integer.parseInt(strTime[0]);
    	        	String[] strTime2 = strTime[1].split(" ");
    	        	int iMin = Integer.parseInt(strTime2[0]);
    	        	if (strTime2.length > 1) {
	    	        	if (strTime2[1].compareTo("PM") == 0) {
	    	    			if (iHr < 12) {
	    	    				iHr = iHr + 12;
	    	    			}
	    	        		cal.set(Calendar.AM_PM, Calendar.PM);
	    	        	} else {
	    	        		cal.set(Calendar.AM_PM, Calendar.AM);
	    	        		if (iHr == 12) {
	    	        			iHr = 0;
	    	        		}
	    	        	}
    	        	}
    	        	// This set assigns HOUR_OF_DAY, so the 24-hour value computed above determines
    	        	// the hour passed to the host.
    	        	cal.set(0, 0, 0, iHr, iMin);
    	        }
    	        tbTimeIn.onTimeButtonClicked(cal, TIME_IN);
    	        break;    	    
    	    case R.id.lvDuration:
    	        cal = Calendar.getInstance();
    	        // Same parsing as the surface interval. updateTime later recomputes the cumulative
    	        // dive time from the old and new durations.
    	        if (tvDuration.getText().toString().indexOf(":") != -1) {
    	        	String[] strTime = tvDuration.getText().toString().split(":");
    	        	int iMin = Integer.parseInt(strTime[1]), iHr = Integer.parseInt(strTime[0]);
    	        	cal.set(0, 0, 0, iHr, iMin);
    	        }
    	        tbDiveDuration.onTimeButtonClicked(cal, DIVE_DURATION);
    	        break;    	    
    	    case R.id.lvMaxDepth:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strMaxDepth));
    	    	bundle.putBoolean("DlgNegativeFlag", false);
    	    	if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
    	    		bundle.putInt("WholeNo", 3);
    	    		bundle.putInt("DlgDecimals", 2);
    	    		bundle.putString("DlgSeperator", "#");	    	    
    	    		bundle.putString("DlgValue", tvMaxDepth.getText().toString().replace(".", "#"));
    	    	} else {
    	    		bundle.putInt("WholeNo", 2);
    	    		bundle.putInt("DlgDecimals", 2);
    	    		bundle.putString("DlgSeperator", "\u00a3");
    	    		bundle.putString("DlgValue", tvMaxDepth.getText().toString().replace(".", "\u00a3"));
    	    	}
				showNumberDialog("MaxDepth", bundle);
    	    	break;    	    
    	    case R.id.lvEndPG:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strEndPG));
    	    	bundle.putStringArray("DlgItems", gaPG);
    	    	bundle.putInt("DlgArrIdx", iEndPGIdx);
				showRadioDialog("EndPG", bundle);
    	    	break; 
    	    case R.id.lvSafetyStops:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strSafetyStops));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvSafetyStops.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvSafetyStops.getText().toString());
    	    	}
				showEditDialog("SafetyStops", bundle);
    	    	break;    	    	
    	    case R.id.lvCylSize:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strCylinder));
    	    	bundle.putBoolean("DlgNegativeFlag", false);
    	    	// VOL_CU_FEET takes decimals with "#". Other units accept only whole numbers,
    	    	// with no separator to strip in updateData.
    	    	if (iVolumeUnitIdx == LogbookTable.VOL_CU_FEET) {
    	    		bundle.putInt("WholeNo", 3);
    	    		bundle.putInt("DlgDecimals", 2);
    	    		bundle.putString("DlgSeperator", "#");	    	    
    	    		bundle.putString("DlgValue", tvCylinder.getText().toString().replace(".", "#"));
    	    	} else {
    	    		bundle.putInt("WholeNo", 2);
    	    		bundle.putInt("DlgDecimals", 0);
    	    		bundle.putString("DlgSeperator", "");	    	    
    	    		bundle.putString("DlgValue", tvCylinder.getText().toString());
    	    	}
    	    	showNumberDialog("Cylinder", bundle);
    	    	break;      
    	    	
    	    case R.id.lvGas:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strGas));
    	    	bundle.putStringArray("DlgItems", gaGasType);
    	    	bundle.putInt("DlgArrIdx", iGasIdx);
				showRadioDialog("Gas", bundle);
    	    	break;
    	    
    	    case R.id.lvStartPressure:
    	    	// Pressures are whole numbers of up to 4 digits with no separator. Weight below
    	    	// allows 2 digits.
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strStartPressure));
    	    	bundle.putBoolean("DlgNegativeFlag", false);
				bundle.putInt("WholeNo", 4);
    	    	bundle.putInt("DlgDecimals", 0);
    	    	bundle.putString("DlgSeperator", "");	    	    
    	    	bundle.putString("DlgValue", tvStartPressure.getText().toString());
    	    	showNumberDialog("StartPressure", bundle);
    	    	break;
    	    case R.id.lvEndPressure:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strEndPressure));
    	    	bundle.putBoolean("DlgNegativeFlag", false);
				bundle.putInt("WholeNo", 4);
    	    	bundle.putInt("DlgDecimals", 0);
    	    	bundle.putString("DlgSeperator", "");	    	    
    	    	bundle.putString("DlgValue", tvEndPressure.getText().toString());
    	    	showNumberDialog("EndPressure", bundle);
    	    	break;
    	    case R.id.lvWeight:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strWeight));
    	    	bundle.putBoolean("DlgNegativeFlag", false);
				bundle.putInt("WholeNo", 2);
    	    	bundle.putInt("DlgDecimals", 0);
    	    	bundle.putString("DlgSeperator", "");	    	    
    	    	bundle.putString("DlgValue", tvWeight.getText().toString());
    	    	showNumberDialog("Weight", bundle);
    	    	break;   	    	
    	    case R.id.lvProtection:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strProtection));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvProtection.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvProtection.getText().toString());
    	    	}
				showEditDialog("Protection", bundle);
    	    	break;    	    	
    	    case R.id.lvSurfTemp:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strSurfaceTemp));
				bundle.putInt("WholeNo", 2);
    	    	bundle.putInt("DlgDecimals", 1);
    	    	bundle.putBoolean("DlgNegativeFlag", true);
    	    	bundle.putString("DlgSeperator", "\u00a3");	    	    
    	    	bundle.putString("DlgValue", tvSurfTemp.getText().toString().replace(".", "\u00a3"));
    	    	showNumberDialog("SurfaceTemp", bundle);
    	    	break;
    	    case R.id.lvWaterTemp:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strWaterTemp));
				bundle.putInt("WholeNo", 2);
    	    	bundle.putInt("DlgDecimals", 1);
    	    	bundle.putBoolean("DlgNegativeFlag", true);
    	    	bundle.putString("DlgSeperator", "\u00a3");	    	    
    	    	bundle.putString("DlgValue", tvWaterTemp.getText().toString().replace(".", "\u00a3"));
    	    	showNumberDialog("WaterTemp", bundle);
    	    	break;   	    	
    	    case R.id.lvVisibility:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strVisibility));
    	    	bundle.putInt("WholeNo", 2);
    	    	bundle.putBoolean("DlgNegativeFlag", false);
    	    	if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
    	    		bundle.putInt("DlgDecimals", 2);
    	    		bundle.putString("DlgSeperator", "#");	    	    
    	    		bundle.putString("DlgValue", tvVisibility.getText().toString().replace(".", "#"));
    	    	} else {
    	    		bundle.putInt("DlgDecimals", 1);
    	    		bundle.putString("DlgSeperator", "\u00a3");	    		
    	    		bundle.putString("DlgValue", tvVisibility.getText().toString().replace(".", "\u00a3"));
    	    	}
    	    	showNumberDialog("Visibility", bundle);
    	    	break;
    	    case R.id.lvWeather:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strWeather));
    	    	bundle.putInt("DlgLines", 1);
    	    	bundle.putInt("DlgMaxLen", 50);
    	    	if (tvWeather.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvWeather.getText().toString());
    	    	}
				showEditDialog("Weather", bundle);
    	    	break;    	    	
    	    case R.id.lvNotes:
    	    	bundle.putString("DlgTitle", getResources().getString(R.string.strNotes));
    	    	// Notes get a 10-line dialog with 300 chars.
    	    	bundle.putInt("DlgLines", 10);
    	    	bundle.putInt("DlgMaxLen", 300);
    	    	if (tvNotes.getText().toString().compareTo(getResources().getString(R.string.sNoNotes)) == 0) {
    	    		bundle.putString("DlgValue", "");
    	    	} else {
    	    		bundle.putString("DlgValue", tvNotes.getText().toString());
    	    	}
				showEditDialog("Notes", bundle);
    	    	break;    	    	
    	    	
    	    default:
    	    	break;
    	}
		
	}
    
    /**
     * Shows or hides dependent fields. INVISIBLE keeps their layout space, so the surrounding
     * layout does not shift. Flags other than USE_COMPUTER and ENTRY_TYPE are ignored.
     */
    private void toggleFields(int iFlag, int iSwitch) {
    	
    	switch (iFlag) {
    	
    	    case USE_COMPUTER:
    	    	if (iSwitch == 0) {
    	    		tvStartPG.setVisibility(View.INVISIBLE);
    	    		tvStartPGHead.setVisibility(View.INVISIBLE);
    	    		tvLastPG.setVisibility(View.INVISIBLE);
    	    		tvLastPGHead.setVisibility(View.INVISIBLE);
    	    		tvEndPG.setVisibility(View.INVISIBLE);
    	    		tvEndPGHead.setVisibility(View.INVISIBLE);
    	    	} else {
    	    		tvStartPG.setVisibility(View.VISIBLE);
    	    		tvStartPGHead.setVisibility(View.VISIBLE);
    	    		tvLastPG.setVisibility(View.VISIBLE);
    	    		tvLastPGHead.setVisibility(View.VISIBLE);
    	    		tvEndPG.setVisibility(View.VISIBLE);
    	    		tvEndPGHead.setVisibility(View.VISIBLE);
    	    	}
    	    	break;
    	    case ENTRY_TYPE:
    	    	// Entry index 0 hides the boat field and clears its text. Any other index shows it
    	    	// and puts the placeholder back if the text is blank.
    	    	if (iSwitch == 0) {
    	    		tvBoat.setVisibility(View.INVISIBLE);
    	    		tvBoat.setText("");
    	    	} else {
    	    		tvBoat.setVisibility(View.VISIBLE);
    	    		if (tvBoat.getText().toString().trim().length() < 1) {
    	    			tvBoat.setText(getResources().getString(R.string.sUnknown));
    	    		}
    	    	}
    	    	break;    	    	
    	}
    }
    
    /**
     * Each dialog helper builds a new dialog fragment, hands it the bundle as arguments and shows
     * it on the activity's support fragment manager under the given tag.
     */
    private void showNumberDialog(String tag, Bundle bundle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AlertNumberDialog dlg = new AlertNumberDialog();
        dlg.setArguments(bundle);
        dlg.show(fm, tag);
    }
	
    private void showEditDialog(String tag, Bundle bundle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AlertEditDialog edtDlg = new AlertEditDialog();
        edtDlg.setArguments(bundle);
        edtDlg.show(fm, tag);
    }
    
    private void showRadioDialog(String tag, Bundle bundle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AlertRadioDialog dlg = new AlertRadioDialog();
        dlg.setArguments(bundle);
        dlg.show(fm, tag);
    }
    
    /**
     * Only DIVE_DATE is handled. The Calendar month is 0-based, hence the +1: 15 July 2013 shows
     * as "15/07/2013". updateData then parses that text back into yyyyMMdd.
     */
    public void updateDate(Calendar date, int dateId) {
    	
    	int iDateFmt;
     
    	switch (dateId) {
        	case DIVE_DATE:          
        		if (giDateFmt == 1) {
	    			iDateFmt = DateTime.MMDDYYYY_SLASH_FMT;
	    		} else {
	    			iDateFmt = DateTime.DDMMYYYY_SLASH_FMT;
	    		}
        		tvDiveDate.setText(DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH), 
        				           						       date.get(Calendar.MONTH) + 1, 
        				           						       date.get(Calendar.YEAR), iDateFmt));
        		updateData(DIVE_DATE, tvDiveDate.getText().toString());
        		break;
        	default:
        		break;
        }
   
    }
    
    /**
     * Receives the time chosen in the host's picker. tag selects the field, and AM/PM is read from
     * the Calendar for the 12-hour display.
     */
    public void updateTime(Calendar cal, int tag) {
	    String sAmPm = "", sUpdCumTime;
	    String[] sCurrTime;
	    String[] sCumTime;
	    int iCurrHr, iCurrMin, iCumHr, iCumMin;
		int iNewHr = cal.get(Calendar.HOUR_OF_DAY);
		int iNewMin = cal.get(Calendar.MINUTE);
		
		if (cal.get(Calendar.AM_PM) == Calendar.AM) {
			sAmPm = "AM";
		} else if (cal.get(Calendar.AM_PM) == Calendar.PM) {
			sAmPm = "PM";
		} 
	    
	    switch (tag) {
	        case SURF_INT:
	        	// Surface interval is shown and saved in 24-hour "H:MM" form.
	        	tvSurface.setText(DateTime.formatTime(iNewHr, iNewMin, 0, "", DateTime.HHMM_COLON_FMT));
	        	updateData(SURF_INT, tvSurface.getText().toString());
	            break;
	        case TIME_IN:
	        	// Time in is always saved in 24-hour form whatever the display. The 12-hour
	        	// display maps 0 to 12 and 13-23 down by 12, and leaves 12 unchanged.
	        	updateData(TIME_IN, DateTime.formatTime(iNewHr, iNewMin, 0, "", DateTime.HHMM_COLON_FMT));	 
	        	if (DateFormat.is24HourFormat(getActivity())) {
	        		tvTimeIn.setText(DateTime.formatTime(iNewHr, iNewMin, 0, "", DateTime.HHMM_COLON_FMT));
				} else {
					if (iNewHr == 0) {
						iNewHr = 12;
					} else if (iNewHr > 12) {
						iNewHr = iNewHr - 12;
					}
					tvTimeIn.setText(DateTime.formatTime(iNewHr, iNewMin, 0, sAmPm, DateTime.HHMM_COLON_AMPM_FMT));
				}
	            break;
	        case DIVE_DURATION:       
	        	// Both the current duration and the cumulative time must read "hours:minutes" as
	        	// integers, or parseInt throws.
	        	sCurrTime = tvDuration.getText().toString().split(":");
	        	iCurrHr = Integer.parseInt(sCurrTime[0]);
	        	iCurrMin = Integer.parseInt(sCurrTime[1]);
	        	
	        	sCumTime = tvCumDiveTime.getText().toString().split(":");
	        	iCumHr = Integer.parseInt(sCumTime[0]);
	        	iCumMin = Integer.parseInt(sCumTime[1]);

	        	// Replace the old duration with the new one in the cumulative dive time
	        	if (iCurrHr != iNewHr || iCurrMin != iNewMin) {
	        		// Example: cumulative 10:30, old duration 0:45, new 1:00. Subtracting gives
	        		// 9:45, and adding gives 10:45. An unchanged duration only reformats the
	        		// cumulative time.
	        		sUpdCumTime = DateTime.calcTime(iCumHr, iCumMin, 0, iCurrHr, iCurrMin, 0, '-');
	        		sCumTime = sUpdCumTime.split(":");
		        	iCumHr = Integer.parseInt(sCumTime[0]);
		        	iCumMin = Integer.parseInt(sCumTime[1]);
					sUpdCumTime = DateTime.calcTime(iNewHr, iNewMin, 0, iCumHr, iCumMin, 0, '+');
				} else {
					sUpdCumTime = DateTime.formatTime(iCumHr, iCumMin, 0, "", DateTime.HHMM_COLON_FMT);
				}
	        	tvCumDiveTime.setText(sUpdCumTime);

	        	tvDuration.setText(DateTime.formatTime(iNewHr, iNewMin, 0, "", DateTime.HHMM_COLON_FMT));
	        	// Two writes: the duration goes to the log row, and the cumulative time goes to
	        	// the settings row through the CUM_DIVE_TIME case.
	        	updateData(DIVE_DURATION, tvDuration.getText().toString());
	        	updateData(CUM_DIVE_TIME, tvCumDiveTime.getText().toString());
	            break;   
	           
	        default:
	            break;
	    }
	}
    
    /**
     * Writes one field to the provider. The URI defaults to the current log row, and only
     * CUM_DIVE_TIME redirects it to the settings row. Some cases also refresh their view, while
     * index fields only store the integer. Every call shows a saving toast first, so a duration
     * edit shows two.
     */
    public void updateData(int iField, String strData) {
		
		ContentValues cv = new ContentValues();
		Messages.shortToast(getActivity(), getResources().getString(R.string.sSavingData));
		
	    Uri updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/" + glRowId); 
	    int iYear;
	    int iMonth;
	    int iDay;
	    String[] strDate; 
		switch (iField) {
	    case DIVE_NUMBER :
	    	// Integer.valueOf throws NumberFormatException on non-numeric text.
	    	cv.put("DiveNo", Integer.valueOf(strData));
	    	tvDiveNo.setText(strData);
	    	break;
	    case DIVE_DATE:
	    	// The text arrives in the displayed slash format, for example "15/07/2013". With
	    	// giDateFmt 0 it splits into day 15, month 7, year 2013.
	    	strDate = strData.split("/");
	    	String strRevDate;
	    	
	    	if (LogViewFrag.giDateFmt == 1) {
	    		iYear = Integer.parseInt(strDate[2]);
	    		iDay = Integer.parseInt(strDate[1]);
	    		iMonth = Integer.parseInt(strDate[0]); 
	    	} else {
	    		iYear = Integer.parseInt(strDate[2]);
	    		iMonth = Integer.parseInt(strDate[1]); 
	    		iDay = Integer.parseInt(strDate[0]);
	    	}
	    	// YYYYMMDD_FMT must produce the yyyyMMdd form that fillFields slices back apart. The
	    	// month stays 1-based here, unlike the Calendar month in onClick.
	    	strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
	    	cv.put("DiveDate", strRevDate);	    	
	    	break;
	    case DIVE_LOCATION:
	    	cv.put("Location", strData);
	    	tvLocation.setText(strData);
	    	break;	    
	    case DIVE_SITE:
	    	cv.put("Site", strData);
	    	tvSite.setText(strData);
	    	break;	    	    
	    case DIVE_LAT:
	    	cv.put("Latitude", strData);
	    	tvLat.setText(strData);
	    	break;
	    case DIVE_LONG:
	    	cv.put("Longitude", strData);
	    	tvLong.setText(strData);
	    	break;	    	
	    case DIVE_MASTER:
	    	cv.put("DiveMaster", strData);
	    	tvDiveMaster.setText(strData);
	    	break;	   	    
	    case DIVE_BUDDY:
	    	cv.put("Buddy", strData);
	    	tvBuddy.setText(strData);
	    	break;	   	    	    
	    case ENTRY_TYPE:
	    	// Index fields arrive as the decimal text of the array index and are stored as
	    	// integers.
	    	cv.put("EntryType", Integer.parseInt(strData));
	    	break;	    
	    case WATER_TYPE:
	    	cv.put("WaterType", Integer.parseInt(strData));
	    	break;	   	    	    
	    case NIGHT_DIVE:
	    	cv.put("NightDive", Integer.parseInt(strData));
	    	break;	    	
	    case DRIFT_DIVE:
	    	cv.put("DriftDive", Integer.parseInt(strData));	
	    	break;	    
	    case CURR_DIR:
	    	cv.put("CurrDir", Integer.parseInt(strData));
	    	break;	    	    
	    case USE_COMPUTER:
	    	cv.put("Computer", Integer.parseInt(strData));
	    	break;
	    case LAST_PG:
	    	cv.put("LastPG", Integer.parseInt(strData));
	    	break;	    
	    case SURF_INT:
	    	cv.put("SurfaceInt", strData);
	    	break;	    	    	    
	    case START_PG:
	    	cv.put("StartPG", Integer.parseInt(strData));	    		
	    	break;	    
	    case TIME_IN:
	    	cv.put("TimeIn", strData);
	    	break;	  
	    case DIVE_DURATION:
	    	cv.put("Duration", strData);
	    	break;	    
	    case MAX_DEPTH:
	    	// The separator chosen for the dialog in onClick is turned back into '.'. The regex
	    	// then removes leading zeros but keeps a final character: "045#50" becomes "45.50",
	    	// and "000" becomes "0".
	    	if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
	    		strData = strData.replace("#", ".");
	    	} else {
	    		strData = strData.replace("\u00a3", ".");
	    	}
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("MaxDepth", strData);
	    	break;	    
	    case END_PG:
	    	cv.put("EndPG", Integer.parseInt(strData));
	    	break;	    
	    case SAFETY_STOPS:
	    	cv.put("SafetyStops", strData);
	    	break;	    
	    case CYL_TYPE:
	    	cv.put("CylType", Integer.parseInt(strData));
	    	break;	    
	    case CYL_SIZE:
	    	// Only cubic feet used a separator, so other volume units go straight to the
	    	// leading-zero strip.
	    	if (iVolumeUnitIdx == LogbookTable.VOL_CU_FEET) {
	    		strData = strData.replace("#", ".");
	    	} 
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("Cylinder", strData);
	    	break;	  	    
	    case DIVE_GAS:
	    	cv.put("Gas", Integer.parseInt(strData));
	    	break;	 	    
	    case START_PRESSURE:
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("StartPressure", strData);
	    	break;	  	    		
	    case END_PRESSURE:
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("EndPressure", strData);
	    	break;	    		 
	    case DIVE_WEIGHT:
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("Weight", strData);
	    	break;	    	
	    case DIVE_PROTECTION:
	    	cv.put("Protection", strData);
	    	break;	  	    	    
	    case SURFACE_TEMP:
	    	strData = strData.replace("\u00a3", ".");
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("SurfaceTemp", Float.valueOf(strData));
	    	tvSurfTemp.setText(strData);
	    	break;	    
	    case WATER_TEMP:
	    	strData = strData.replace("\u00a3", ".");
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("WaterTemp", Float.valueOf(strData));
	    	tvWaterTemp.setText(strData);
	    	break;	     
	    case VISIBILITY:
	    	if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
	    		strData = strData.replace("#", ".");
	    	} else {
	    		strData = strData.replace("\u00a3", ".");
	    	} 
	    	strData = strData.replaceFirst("^0+(?!$)", "");
	    	cv.put("Visibility", strData);
	    	tvVisibility.setText(strData);
	    	break;   	    	
	    case WEATHER:
	    	cv.put("Weather", strData);
	    	tvWeather.setText(strData);
	    	break;	    
	    case DIVE_NOTES:
	    	cv.put("Notes", strData);
	    	tvNotes.setText(strData);
	    	break;	  	    	    
	    case DIVE_GALLERY:
	    	// The gallery placeholder is stored as an empty path while the view keeps showing the
	    	// placeholder.
	    	if (strData.trim().compareTo(getResources().getString(R.string.sEnterGalleryPath)) == 0) {
	    		cv.put("DivePhoto", "");
	    		tvGallery.setText(getResources().getString(R.string.sEnterGalleryPath)); 
	    	} else {
	    		cv.put("DivePhoto", strData);
	    		tvGallery.setText(strData); 
	    	}
    		break;    	    	    
	    case DIVE_RATING:
	    	cv.put("Rating", Float.valueOf(strData));
	    	break;	
	    case CUM_DIVE_TIME:
	    	cv.put("CumDiveTime", strData);
	    	// Cumulative dive time is a settings column, so the target switches to the settings
	    	// row saved by initSettings.
	    	updUri = Uri.parse(DbProvider.SETTINGS_CONTENT_URI + "/" + glSetRowId);
	    	break;	
	    case DIVE_BOAT:
	    	cv.put("Boat", strData);
	    	break;	
	        default:
	            break;
	    } 	
	    // The row is addressed by the URI path alone, with no where clause.
	    getActivity().getContentResolver().update(updUri, cv, null, null);
	}
	
	/**
	 * Asks for confirmation in a dialog that cannot be cancelled by back or outside taps. Only the
	 * Yes branch changes data.
	 */
	public void deleteLog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.strDelLogText))
			   .setCancelable(false)
			   .setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() {
				   		@Override
				   		public void onClick(DialogInterface dialog, int id) {
				   			dialog.dismiss();
				   			// Runs before the delete, while sDuration and the cumulative time
				   			// still describe this row. The delete uses both the id URI and an _id
				   			// where clause.
				   			updSettings();	
                            Uri updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/" + String.valueOf(glRowId)); 
				            String where = "_id = " + String.valueOf(glRowId);
				            getActivity().getContentResolver().delete(updUri, where, null);
				            Messages.longToast(getActivity(), getResources().getString(R.string.sReorgLogs));
				            // Renumbering waits for loader 10. Its onLoadFinished calls reorgLogs,
				            // which also finishes the activity.
				            getActivity().getSupportLoaderManager().initLoader(10, null, LogViewFrag.this);
				   		}
			   		})
		       .setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() {
		    	   		@Override
		    	   		public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
		    	   		}
		       		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Takes the deleted dive out of the settings totals. Example: cumulative "10:45" minus
	 * duration "1:00" gives "9:45", and LastDiveNo 12 becomes 11. Both values are written to the
	 * settings row.
	 */
	public void updSettings() {

		ContentValues cv = new ContentValues();
		
		Messages.longToast(getActivity(), getResources().getString(R.string.sDeletingData));
		Uri updUri = Uri.parse(DbProvider.SETTINGS_CONTENT_URI + "/" + glSetRowId); 
		tvCumDiveTime.setText(DateTime.calcTime(tvCumDiveTime.getText().toString(), sDuration, '-'));
		giLastDiveNo--;
		
		cv.put("CumDiveTime", tvCumDiveTime.getText().toString());
		cv.put("LastDiveNo", giLastDiveNo);
		getActivity().getContentResolver().update(updUri, cv, null, null);
	}
	
	// Renumbers the dives that followed the deleted one, then closes the activity
	private void reorgLogs(int iDelDiveNo) {
		Uri updUri;
		int iCurrDiveNo;
		Long lCurrId;
		ContentValues cv = new ContentValues();
		
		if (gReorgCursor.getCount() > 0) {
 			gReorgCursor.moveToFirst();

            // Every remaining row is scanned. A row numbered above the deleted dive moves down by
            // one: deleting 5 turns 6 and 7 into 5 and 6, and leaves 1-4 unchanged.
            while (!gReorgCursor.isAfterLast()) {
            	lCurrId = gReorgCursor.getLong(gReorgCursor.getColumnIndex("_id"));
            	iCurrDiveNo = gReorgCursor.getInt(gReorgCursor.getColumnIndex("DiveNo"));

            	if (iCurrDiveNo > iDelDiveNo) {
            		iCurrDiveNo--;

            		updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/" + lCurrId);
                	// The same ContentValues is reused, and each put replaces DiveNo before that
                	// row's update.
                	cv.put("DiveNo", iCurrDiveNo);
                	getActivity().getContentResolver().update(updUri, cv, null, null);                	
            	}
            	gReorgCursor.moveToNext();
            }				
		}
		// The log loader is dropped before the activity closes, so the deleted row is never
		// reloaded into this view, and loader 10 so the renumbered rows are not renumbered again.
		getActivity().getSupportLoaderManager().destroyLoader(8);
		getActivity().getSupportLoaderManager().destroyLoader(10);
		getActivity().finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

   	    String sLat = "", sLong = "";
        
		ContentValues cv = new ContentValues();
	    Context ctxt = getActivity();
	    
	    // Any result other than RESULT_OK only logs a warning, so the displayed and stored
	    // coordinates stay as they were.
	    if (resultCode == Activity.RESULT_OK) {
	        Uri updUri;
	        
			switch(requestCode) {	    	   
	        case(13) : 
		    	// A missing extra counts as an empty string.
		    	if (data.hasExtra("Latitude")) {
		    		sLat = data.getExtras().getString("Latitude");
		    	}
		    	if (data.hasExtra("Longitude")) {
		    		sLong = data.getExtras().getString("Longitude");
		    	}
		    	// Compared against the displayed text, so a placeholder on screen and an empty
		    	// result still count as a change. The view shows the placeholder for blank values,
		    	// but the blank or raw strings are what get stored.
		    	if (sLat.compareTo(tvLat.getText().toString()) != 0 || sLong.compareTo(tvLong.getText().toString()) != 0) {

		    		if (sLat.trim().length() < 1) {
		    			tvLat.setText(getResources().getString(R.string.sUnknown));
		    		} else {
		    			tvLat.setText(sLat.trim());
		    		}
					if (sLong.trim().length() < 1) {
						tvLong.setText(getResources().getString(R.string.sUnknown));
					} else {
						tvLong.setText(sLong.trim());
		    		}
					Messages.shortToast(ctxt, getResources().getString(R.string.sSavingData));
		
					cv.put("Latitude", sLat);
					cv.put("Longitude", sLong);
		            updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/" + glRowId); 
		            getActivity().getContentResolver().update(updUri, cv, null, null);
		    	}
		    	// Runs whether or not the coordinates changed, so the map icon always matches the
		    	// current texts.
		    	CheckLatLong();         
	        	break;     
	        case(14) :
	        	// Result code 14 carries a chosen path under "SELECTED_PATH". updateData stores
	        	// it, or an empty path if it equals the gallery placeholder.
	        	if (data.hasExtra("SELECTED_PATH")) {	   
	        	    tvGallery.setText(data.getExtras().getString("SELECTED_PATH"));
	        	    updateData(DIVE_GALLERY, tvGallery.getText().toString());
	        	}
	        	break;
	        default : 
		    	break;
	        }
		} else { 
			Log.w(TAG,	"Warning: activity result not ok");
	    }
	}
	
	private void CheckLatLong() {
		// Starts hidden and not clickable on each call, so a coordinate that became invalid or
		// unknown removes the map entry point.
		ivMap.setVisibility(View.INVISIBLE);
		ivMap.setClickable(false);
				
		// The map icon is shown only when both coordinates are non-empty, are not the unknown
		// placeholder, and pass ValidateLatLong. Its second argument is COORD_LONGITUDE or
		// COORD_LATITUDE.
		if (tvLat.getText().toString().length() > 0 && 
			tvLong.getText().toString().length() > 0 && 
			tvLat.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) != 0 &&
			tvLong.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) != 0) {
			if (CoordDialog.ValidateLatLong(tvLong.getText().toString(), LibConstants.COORD_LONGITUDE) &&
				CoordDialog.ValidateLatLong(tvLat.getText().toString(), LibConstants.COORD_LATITUDE)) {
	    		ivMap.setVisibility(View.VISIBLE);
	    		ivMap.setClickable(true);
			} 
		}
	}
	
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		
		// fillFields sets fRating before calling setRating. The listener then sees an equal
		// value and skips writing the rating back to the database.
		if (fRating != rating) {
			// The rating is stored as the float's text through updateData, which parses it back
			// with Float.valueOf.
			fRating = rating;
    		updateData(DIVE_RATING, String.valueOf(fRating));
		} 
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu resource follows the same build switch as the layout in onCreateView.
		if(DiveLogApp.COMPILE_TYPE == 1) {
			inflater.inflate(R.menu.loggenmenu_amazon, menu);	
		} else {
			inflater.inflate(R.menu.loggenmenu, menu);
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			
		Bundle bundle = new Bundle();
		Intent i; 
		switch(item.getItemId()) {
		// Delete goes through the confirmation dialog. Share is reported as unavailable to the
		// host.
		case(R.id.del) :
			deleteLog();
			break;
		case(R.id.share) :
			ouListener.onOptionUnavailable();
			break;			
		case(R.id.help) :
			// Help opens on the logbook page through the HELP_PAGE extra.
			bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX);
			i = new Intent(getActivity(), HelpTabFrag.class);
			i.putExtras(bundle);
			startActivity(i);		
			break;
    	case(R.id.info) :
    		i = new Intent(getActivity(), Info.class);
    		startActivity(i);		
  			break;
    	case(R.id.buy) :
    		// The purchase link opens a store page chosen by the same build switch.
    		i = new Intent(Intent.ACTION_VIEW); 
    		if(DiveLogApp.COMPILE_TYPE == 1) {
    			i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
    		} else {
    			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook")); 
    		}	    		
    		startActivity(i);
    		break; 
		}
		// Returns true for every item, so even ids not handled here are reported as consumed.
		return true;
	}	
	@Override
	public void onResume() {
		super.onResume();
		// Only the non-1 build creates the handler, so this forwards the resume to the ad refresh
		// handler only there.
		if (handler != null) {
			handler.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// All three loaders are destroyed on each pause. Loaders 8 and 9 are started only in
		// onActivityCreated.
		getActivity().getSupportLoaderManager().destroyLoader(8);
		getActivity().getSupportLoaderManager().destroyLoader(9);
		getActivity().getSupportLoaderManager().destroyLoader(10);
		if (handler != null) {
			handler.onPause();
		}
	}
	
	/**
	 * The host activity implements these. The date and time callbacks receive the field code
	 * (DIVE_DATE, SURF_INT, TIME_IN or DIVE_DURATION), which updateDate and updateTime expect
	 * back.
	 */
	public interface DateButtonListener {
        void onDateButtonClicked(Calendar date, int dateId);
    }
	public interface TimeButtonListener {
		void onTimeButtonClicked (Calendar time, int tag);
	}
	/**
	 * Called for fields and menu items this fragment does not edit itself.
	 */
	public interface OptUnavailableListener {
        void onOptionUnavailable();
    }	
	
}
