/*
 * Shows one dive logbook entry as an editable form, fills it from the settings table and, when
 * editing or copying, from one logbook row, and saves it back through the content resolver.
 * onCreate starts the settings loader. onLoadFinished passes its cursor to initSettings, then
 * starts the logbook loader for EDIT_LOG and COPY_LOG, whose cursor goes to fillFields;
 * initAddFields fills a blank entry for ADD_LOG. Taps in onClick open number or radio dialog
 * fragments, date and time pickers run by the host activity, or a coordinate activity; the answers
 * come back through updateData, updateDate, updateTime and onActivityResult. Mode, row ids, choice
 * indexes, cursors and label arrays live in static fields, so they are shared by every instance
 * and outlive any one fragment. CheckUpdate calls UpdateLog, which writes the logbook row and then
 * the settings row.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import java.util.Arrays;
import java.util.Calendar;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.divelogfree.Database.LogbookTable;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.AlertRadioDialog;
import org.valnolio.library.DateTime;
import org.valnolio.library.Messages;
import org.valnolio.library.StrUtil;

/**
 * Edit screen for one logbook entry. The LogFragAct.LOG_ACTID argument sets the mode: ADD_LOG
 * starts a blank entry, EDIT_LOG loads row "_id" and saves back over it, and COPY_LOG loads row
 * "_id" as a template and saves a new row. Loader 14 reads the settings row and loader 13 the
 * logbook row.
 */
public class LogEditFrag extends Fragment 
		implements	View.OnClickListener,
					LoaderManager.LoaderCallbacks<Cursor>,					
					RatingBar.OnRatingBarChangeListener {

	public static final String TAG = "LogEditFrag";
	
	/**
	 * Mode code from the LogFragAct.LOG_ACTID argument. It is set only in onCreate when there is
	 * no saved state, so a recreated fragment keeps the previous value, and every mode branch in
	 * this class reads it.
	 */
	private static int giActivity;
	/**
	 * Row id of the logbook entry. It is taken from the "_id" argument, used in the loader 13
	 * selection and in the EDIT_LOG update URI, and replaced by the new row's id after an insert
	 * in UpdateLog so CheckUpdate can pass it on.
	 */
	private static Long glRowId;
	/**
	 * Id of the first settings row, read in initSettings; UpdateLog writes LastDiveNo and
	 * CumDiveTime back to this row.
	 */
	private static Long glSetRowId;
	/**
	 * Highest dive number from the settings, never below 0 after initSettings. ADD_LOG and
	 * COPY_LOG number the new dive one above it, and UpdateLog raises it in the settings only when
	 * the saved number is larger.
	 */
	private static int giLastDiveNo = 0;
	private static int giNextDiveNo;
	/**
	 * Positions in the label arrays for each choice field, from entry type to end pressure group.
	 * UpdateLog stores these positions, not the labels. Entry, night and drift fall back to 1 and
	 * the others to 0 when a stored value is null or outside its array.
	 */
	private static int iEntryIdx = 1;
	private static int iWaterIdx = 0;
	private static int iNightIdx = 1;
	private static int iDriftIdx = 1;
	private static int iCurrIdx = 0;
	private static int iComputerIdx = 1;
	/**
	 * Unit positions from the settings. They decide which separator the depth, visibility and
	 * cylinder dialogs use and how updateData reads the reply. They are not saved with the dive.
	 */
	private static int iDepthUnitIdx;
	private static int iVolumeUnitIdx;
	private static int iLastPGIdx = 0;
	private static int iStartPGIdx = 0;
	private static int iEndPGIdx = 0;
	/**
	 * Cursors delivered by the loaders and owned by the loader manager; each is read once, right
	 * after delivery, in initSettings or fillFields.
	 */
	private static Cursor gLogCursor;
	private static Cursor gSetCursor;
	private static int iCylTypeIdx = 0;
	/**
	 * Gas position. It starts as the settings default, fillFields replaces it with the row's gas
	 * when that resolves to a valid position, and updateData sets it from the user's choice.
	 * UpdateLog stores the label text shown in tvGas, not this index.
	 */
	private static int iDfltAirIdx = 0;
	/**
	 * Current rating. The rating bar listener and the fill methods update it, and UpdateLog saves
	 * it as the Rating column.
	 */
	private static float fRating = 0.0f;
	
	private ImageView ivBuddySig;
	private TextView tvDiveNo;
	private TextView tvUseComp;
	private TextView tvCumDiveTime;
	private TextView tvLastPG;
	private TextView tvLastPGHead;
	private TextView tvTimeIn;
	private TextView tvEndPG;
	private TextView tvDuration;
	private TextView tvEndPGHead;
	private TextView tvNightDive;
	private TextView tvDriftDive;
	private TextView tvCurrDir;
	private TextView tvMaxDepth;
	private EditText edtSafetyStops;
	private TextView tvWaterTemp;
	private TextView tvSurfaceTemp;
	private TextView tvVisibility;
	private EditText edtWeather;
	private TextView tvCylinder;
	private TextView tvGas;
	private TextView tvStartPressure;
	private TextView tvEndPressure;
	private TextView tvWeight;
	private EditText edtProtection;
	private EditText edtNotes;
	private RatingBar rbRating;
	private TextView tvDiveDate;
	private EditText edtPlace;
	private TextView tvLat;
	private TextView tvLong;
	private EditText edtBoat;
	private EditText edtDiveMaster;
	private EditText edtBuddy;
	private TextView tvEntryType;
	private TextView tvWaterType;
	private TextView tvDepthUnit;
	private TextView tvGallery;
	private EditText edtSite;
	private TextView tvSurface;
	private TextView tvVisUnit;
	private TextView tvCylinderUnit;
	private TextView tvWeightUnit;
	private TextView tvStartPG;
	private TextView tvStartPGHead;
	private TextView tvCylType;
	private TextView tvStartUnit;
	private TextView tvEndUnit;
	private TextView tvSurfUom;
	private TextView tvWaterUom;

	/**
	 * Only one ad view is set up, chosen by DiveLogApp.COMPILE_TYPE: azAdView when it is 1,
	 * mmAdView with its refresh handler otherwise, so handler stays null in the first case.
	 */
	private AdLayout azAdView;
	private MMAdView mmAdView; 
	private RefreshHandler handler;

	/**
	 * Field codes. updateData, updateTime, updateDate and toggleFields switch on them, and onClick
	 * passes them as tags to the host activity's date and time listeners.
	 */
	static final int DIVE_NUMBER = 0;
	static final int DIVE_DATE = 1;
	static final int ENTRY_TYPE = 2;
	static final int USE_COMPUTER = 3;
	static final int LAST_PG = 4;
	static final int SURF_INT = 5;
	static final int START_PG = 6;
	static final int TIME_IN = 7;
	static final int DIVE_DURATION = 8;
	static final int MAX_DEPTH = 9;
	static final int END_PG = 10;
	static final int WATER_TEMP = 11;
	static final int VISIBILITY = 12;
	static final int SURFACE_TEMP = 13;
	static final int CYL_TYPE = 14;
	static final int CYL_SIZE = 15;
	static final int START_PRESSURE = 16;
	static final int END_PRESSURE = 17;
	static final int DIVE_WEIGHT = 18;
	static final int DIVE_GALLERY = 19;
	static final int WATER_TYPE = 20;
	static final int NIGHT_DIVE = 21;
	static final int DRIFT_DIVE = 22;
	static final int CURR_DIR = 23;
	static final int DIVE_GAS = 24;
	static final int BUDDY_SIGNATURE = 25;
	/**
	 * Displayed date order: 1 means month/day/year and any other value day/month/year.
	 * initSettings sets it, and every parse and format of tvDiveDate reads it, so they must all
	 * agree or day and month swap.
	 */
	public static int giDateFmt;
	/**
	 * Label arrays, loaded from resources in onCreateView. Every stored index is checked against
	 * their lengths, and initSettings and the fill methods index them directly.
	 */
	private static String[] gaYesNo;
	private static String[] gaDepth;
	private static String[] gaPressure;
	private static String[] gaVol;
	private static String[] gaWgt;
	private static String[] gaTemp;
	private static String[] gaEntryType;
	private static String[] gaWaterType;
	private static String[] gaCompassPoints;
	private static String[] gaPG;
	private static String[] gaCylType;
	private static String[] gaAirType;
	private static String[] gaDateFmt;
	/**
	 * Trimmed cylinder size from the settings, or the unknown-integer placeholder. fillFields
	 * falls back to it when the row's Cylinder value is blank.
	 */
	private String sDfltCylSize;
	/**
	 * Set to an empty string in ADD_LOG; UpdateLog always saves Buddysig as empty.
	 */
	private String gsBuddySig;
	
    Calendar mDate;
    /**
     * Implemented by the host activity, which onAttach requires. onClick hands it a Calendar
     * seeded from the shown date and the DIVE_DATE code; updateDate switches on the same code.
     */
    public interface DateButtonListener {
        void onDateButtonClicked(Calendar cal, int dateId);    	    	
    }
    DateButtonListener dbDiveDate;

    /**
     * Same contract for times. The calendar carries the current surface interval, time in or
     * duration, tagged SURF_INT, TIME_IN or DIVE_DURATION; updateTime switches on the same tags.
     */
    public interface TimeButtonListener {
        void onTimeButtonClicked(Calendar cal, int tag);    	    	
    }
    TimeButtonListener tbSurfInt;
    TimeButtonListener tbTimeIn;
    TimeButtonListener tbDiveDuration;
    
	/**
	 * Reads the arguments only on a fresh start. On recreation giActivity and glRowId keep their
	 * static values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
			final Bundle oBundle = getArguments();
			if (oBundle != null ) {
				giActivity = oBundle.getInt(LogFragAct.LOG_ACTID);
				glRowId = oBundle.getLong("_id");
			}
		}
		// The settings fill the new views, on recreation too. The logbook row is only loaded for
		// modes that start from an existing entry, after the settings (onLoadFinished). ADD_LOG is
		// filled entirely by initAddFields.
		getActivity().getSupportLoaderManager().initLoader(14, null, this);
		
	}
	
	/**
	 * Inflates the layout for the build's ad network and requests an ad, binds each view and
	 * registers this fragment as click listener on the tappable ones, then loads the label arrays.
	 * Field texts are filled later, by the loader callbacks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View oView;
		
		// COMPILE_TYPE 1 picks the Amazon ad layout and loads an ad with default targeting
		// options; any other value uses the MMAdView layout with a listener and a refresh handler.
		if (DiveLogApp.COMPILE_TYPE == 1) {
			oView = inflater.inflate(R.layout.logedit_amazon,null);
	        azAdView = (AdLayout) oView.findViewById(R.id.leAdView);
	        AdTargetingOptions adOptions = new AdTargetingOptions();
	        azAdView.loadAd(adOptions);
		}
		else {
			oView = inflater.inflate(R.layout.logedit,null);
			MMSDK.setLogLevel(Log.DEBUG);
			mmAdView = (MMAdView) oView.findViewById(R.id.leAdView);
			mmAdView.setListener(new mmAdListener());
			mmAdView.getAd();
			handler = new RefreshHandler(mmAdView);
		}
		
	    oView.setDrawingCacheEnabled(false);				

		tvDiveNo = (TextView) oView.findViewById(R.id.leDiveNo);
		tvDiveNo.setOnClickListener(this);

		tvDiveDate = (TextView) oView.findViewById(R.id.leDiveDate);
		tvDiveDate.setOnClickListener(this);
		
		tvLat = (TextView) oView.findViewById(R.id.leLatitude);
		tvLong = (TextView) oView.findViewById(R.id.leLongitude);
		final ImageView ivLatLong = (ImageView) oView.findViewById(R.id.leLatLongInp);
		ivLatLong.setOnClickListener(this);
		
		ivBuddySig = (ImageView) oView.findViewById(R.id.leBuddySig);
		ivBuddySig.setOnClickListener(this);
		
		tvEntryType = (TextView) oView.findViewById(R.id.leEntryType);
		tvEntryType.setOnClickListener(this);

		tvWaterType = (TextView) oView.findViewById(R.id.leWaterType);
		tvWaterType.setOnClickListener(this);
		
		tvNightDive = (TextView) oView.findViewById(R.id.leNightDive);
		tvNightDive.setOnClickListener(this);
		
		tvDriftDive = (TextView) oView.findViewById(R.id.leDriftDive);
		tvDriftDive.setOnClickListener(this);

		tvCurrDir = (TextView) oView.findViewById(R.id.leCurrDir);
		tvCurrDir.setOnClickListener(this);
		
		tvUseComp = (TextView) oView.findViewById(R.id.leUseComp);
		tvUseComp.setOnClickListener(this);
		
		tvMaxDepth = (TextView) oView.findViewById(R.id.leMaxDepth);
		tvMaxDepth.setOnClickListener(this);
		
		tvLastPG = (TextView) oView.findViewById(R.id.leLastPG);
		tvLastPG.setOnClickListener(this);
		
		tvLastPGHead = (TextView) oView.findViewById(R.id.leLastPGTitle);
		
		tvSurface = (TextView) oView.findViewById(R.id.leSurfInt);
		tvSurface.setOnClickListener(this);
		
		tvStartPG = (TextView) oView.findViewById(R.id.leStartPG);
		tvStartPG.setOnClickListener(this);
		
		tvStartPGHead = (TextView) oView.findViewById(R.id.leStartPGTitle);

		tvTimeIn = (TextView) oView.findViewById(R.id.leTimeIn);
		tvTimeIn.setOnClickListener(this);
		
		tvDuration = (TextView) oView.findViewById(R.id.leDuration);
		tvDuration.setOnClickListener(this);
		
		tvEndPG = (TextView) oView.findViewById(R.id.leEndPG);
		tvEndPG.setOnClickListener(this);
		
		tvEndPGHead = (TextView) oView.findViewById(R.id.leEndPGTitle);
		
		tvCumDiveTime = (TextView) oView.findViewById(R.id.leCumDiveTime);

		rbRating = (RatingBar) oView.findViewById(R.id.leRating);		
		rbRating.setOnRatingBarChangeListener(this);		
		
		tvDepthUnit = (TextView) oView.findViewById(R.id.leMaxDepthUom);
		
		tvWaterTemp = (TextView) oView.findViewById(R.id.leWaterTemp);
		tvWaterTemp.setOnClickListener(this);

		tvSurfaceTemp = (TextView) oView.findViewById(R.id.leSurfTemp);
		tvSurfaceTemp.setOnClickListener(this);

		tvSurfUom = (TextView) oView.findViewById(R.id.leSurfTempUom);
		tvWaterUom = (TextView) oView.findViewById(R.id.leWaterTempUom);
		tvVisUnit = (TextView) oView.findViewById(R.id.leVisibilityUom);
		tvCylinderUnit = (TextView) oView.findViewById(R.id.leCylUom);
		tvWeightUnit = (TextView) oView.findViewById(R.id.leWeightUom);
		tvStartUnit = (TextView) oView.findViewById(R.id.leStartUom);
		tvEndUnit = (TextView) oView.findViewById(R.id.leEndUom);
		
		tvGallery = (TextView) oView.findViewById(R.id.leGallery);
		tvGallery.setOnClickListener(this);
		
		tvCylinder = (TextView) oView.findViewById(R.id.leCylSize);
		tvCylinder.setOnClickListener(this);
		
		tvGas = (TextView) oView.findViewById(R.id.leGas);
		tvGas.setOnClickListener(this);
		
		tvCylType = (TextView) oView.findViewById(R.id.leCylType);
		tvCylType.setOnClickListener(this);

		tvWeight = (TextView) oView.findViewById(R.id.leWeight);
		tvWeight.setOnClickListener(this);
		
		tvStartPressure = (TextView) oView.findViewById(R.id.leStartPressure);
		tvStartPressure.setOnClickListener(this);
		
		tvEndPressure = (TextView) oView.findViewById(R.id.leEndPressure);
		tvEndPressure.setOnClickListener(this);

		tvVisibility = (TextView) oView.findViewById(R.id.leVisibility);
		tvVisibility.setOnClickListener(this);

		edtPlace = (EditText) oView.findViewById(R.id.leLocation);		
		edtSite = (EditText) oView.findViewById(R.id.leSite);
		edtBoat = (EditText) oView.findViewById(R.id.leBoat);		
		edtDiveMaster = (EditText) oView.findViewById(R.id.leDiveMaster);		
		edtBuddy = (EditText) oView.findViewById(R.id.leBuddy);		
		edtSafetyStops = (EditText) oView.findViewById(R.id.leSafetyStops);
		edtWeather = (EditText) oView.findViewById(R.id.leWeather);
		edtProtection = (EditText) oView.findViewById(R.id.leProtection);
		edtNotes = (EditText) oView.findViewById(R.id.leNotes);
		
		// The arrays are static, so each view creation replaces the copies loaded by an earlier
		// instance.
		gaYesNo=getResources().getStringArray(R.array.arrYesNo);
		gaDepth=getResources().getStringArray(R.array.arrDepth);
		gaTemp=getResources().getStringArray(R.array.arrTemp);
		gaPressure=getResources().getStringArray(R.array.arrPressure);
		gaVol=getResources().getStringArray(R.array.arrVolume);
		gaWgt=getResources().getStringArray(R.array.arrWeight);
		gaEntryType=getResources().getStringArray(R.array.arrEntryType);
		gaWaterType=getResources().getStringArray(R.array.arrWaterType);
		gaCompassPoints=getResources().getStringArray(R.array.arrCompassPoints);
		gaPG=getResources().getStringArray(R.array.arrPG);
		gaCylType=getResources().getStringArray(R.array.arrCylType);
		gaAirType=getResources().getStringArray(R.array.arrAirType);
		gaDateFmt=getResources().getStringArray(R.array.arrDateFmt);
		
		return oView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enables onCreateOptionsMenu; onOptionsItemSelected handles the chosen items by id.
		setHasOptionsMenu(true);
	}

	/**
	 * Keeps the host activity as all four listeners. It must implement both DateButtonListener and
	 * TimeButtonListener, or the failed cast is rethrown with a message naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			dbDiveDate = (DateButtonListener) activity;
			tbSurfInt = (TimeButtonListener) activity;
			tbTimeIn = (TimeButtonListener) activity;
			tbDiveDuration = (TimeButtonListener) activity;           
	        mDate = Calendar.getInstance();
		}
		catch(ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement DateDetailFragmentButtonListener in Activity");
		}
	}

	/**
	 * Loader 14 queries the settings table with no selection, and initSettings uses only its first
	 * row. Loader 13 queries the logbook for the row whose _id equals glRowId. Any other id gets a
	 * CursorLoader with no query set.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final CursorLoader oLoader = new CursorLoader(getActivity().getApplicationContext());
		switch (id) {
			case 14:
				final String[] projection = {"_id","CumDiveTime","DepthUnit","TempUnit","LastDiveNo","UseComputer","PressureUnit","VolumeUnit","DfltCylType","WeightUnit","DfltCylSize","DfltAirType","DateFormat"};
		        return new CursorLoader(getActivity(), DbProvider.SETTINGS_CONTENT_URI, projection, null, null, null);
			case 13: 		
				final String[] projection2 = {"_id","DiveNo","DiveDate","Location","Site","Latitude","Longitude","DiveMaster","Buddy","Buddysig","SurfaceTemp","WaterTemp","Visibility","Weather","Notes","DivePhoto","Rating","Duration","Boat","EntryType","WaterType","NightDive","DriftDive","CurrDir","Computer","LastPG","SurfaceInt","StartPG","TimeIn","EndPG","MaxDepth","SafetyStops","CylType","Cylinder","Gas","StartPressure","EndPressure","Weight","Protection"};
				// Built from the static glRowId when the loader is created, so glRowId must
				// already hold the wanted row before loader 13 starts.
				final String selection = "_id = "+glRowId;
		        return new CursorLoader(getActivity(), DbProvider.LOGBOOK_CONTENT_URI, projection2, selection, null, null);
		}
		return oLoader;		
	}

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();
		switch (id) {
		case 14:
			// Settings come first: initSettings sets the units, defaults and giLastDiveNo that
			// both fill methods read.
			gSetCursor = data;
			initSettings();
			// The dive loads after the settings, so its values replace their defaults.
			if ((giActivity == LogFragAct.COPY_LOG) || (giActivity == LogFragAct.EDIT_LOG)) {
				getActivity().getSupportLoaderManager().initLoader(13, null, this);
			}
			break;
		case 13: 		
			gLogCursor = data;
			fillFields();
			break;
		}
		// In ADD_LOG only the settings loader runs, so this fills the blank entry once giLastDiveNo
		// is known. In other modes initAddFields does nothing.
		initAddFields();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}		
	
	/**
	 * Applies the first settings row. Each column is read with a null check, and each index is
	 * clamped into its label array, so a null or out-of-range value falls back to position 0.
	 * Example: a DepthUnit of 7 with a two-entry depth array becomes 0, and both the depth and
	 * visibility unit labels then show entry 0. An empty cursor leaves the form and the static
	 * values as they were.
	 */
	private void initSettings() {
		if (gSetCursor.getCount() > 0) {
			gSetCursor.moveToFirst();
			glSetRowId = gSetCursor.getLong(gSetCursor.getColumnIndex("_id"));

			if (gSetCursor.isNull((gSetCursor.getColumnIndex("LastDiveNo")))) {
				giLastDiveNo = 0;
				} 
			else {
				giLastDiveNo = gSetCursor.getInt(gSetCursor.getColumnIndex("LastDiveNo"));
				}
			
			// A negative stored count is treated as 0, so the next new dive is numbered 1.
			if (giLastDiveNo < 0) {
				giLastDiveNo = 0;
				}

			if (gSetCursor.isNull(gSetCursor.getColumnIndex("UseComputer"))) {
				iComputerIdx = 0;
				}
			else {
				iComputerIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("UseComputer"));
				}
			if ((iComputerIdx<0) || (iComputerIdx>(gaYesNo.length-1))) {
				iComputerIdx = 0;
				}
			tvUseComp.setText(gaYesNo[iComputerIdx]);

			// Hides or shows the pressure-group fields to match. In EDIT_LOG and COPY_LOG
			// fillFields repeats this with the row's own Computer value.
			toggleFields(USE_COMPUTER,iComputerIdx);
			
			// Kept as text. updateTime later splits this text on ':' and parses both parts as
			// hours and minutes.
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("CumDiveTime"))) {
				tvCumDiveTime.setText(getResources().getString(R.string.sUnknownTime));
				} 
			else {
				tvCumDiveTime.setText(gSetCursor.getString(gSetCursor.getColumnIndex("CumDiveTime")));
				}
			
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DepthUnit"))) {
				iDepthUnitIdx = 0;
				}
			else {
				iDepthUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("DepthUnit"));
				}
			if ((iDepthUnitIdx<0) || (iDepthUnitIdx>(gaDepth.length-1))) {
				iDepthUnitIdx = 0;
				}
			tvDepthUnit.setText(gaDepth[iDepthUnitIdx]);
			tvVisUnit.setText(gaDepth[iDepthUnitIdx]);

			int iTempUnitIdx;
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("TempUnit"))) {
				iTempUnitIdx = 0;
				}
			else {
				iTempUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("TempUnit"));
				}
			if ((iTempUnitIdx<0) || (iTempUnitIdx>(gaTemp.length-1))) {
				iTempUnitIdx = 0;
				}
			tvWaterUom.setText(gaTemp[iTempUnitIdx]);
			tvSurfUom.setText(gaTemp[iTempUnitIdx]);

			int iPressureUnitIdx;
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("PressureUnit"))) {
				iPressureUnitIdx = 0;
				}
			else {
				iPressureUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("PressureUnit"));
				}
			if ((iPressureUnitIdx<0) || (iPressureUnitIdx>(gaPressure.length-1))) {
				iPressureUnitIdx = 0;
				}
			tvStartUnit.setText(gaPressure[iPressureUnitIdx]);
			tvEndUnit.setText(gaPressure[iPressureUnitIdx]);
			
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("VolumeUnit"))) {
				iVolumeUnitIdx = 0;
				}
			else {
				iVolumeUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("VolumeUnit"));
				}
			if ((iVolumeUnitIdx<0) || (iVolumeUnitIdx>(gaVol.length-1))) {
				iVolumeUnitIdx = 0;
				}
			tvCylinderUnit.setText(gaVol[iVolumeUnitIdx]);

			int iWeightUnitIdx;
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("WeightUnit"))) {
				iWeightUnitIdx = 0;
				}
			else {
				iWeightUnitIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("WeightUnit"));
				}
			if ((iWeightUnitIdx<0) || (iWeightUnitIdx>(gaWgt.length-1))) {
				iWeightUnitIdx = 0;
				}
			tvWeightUnit.setText(gaWgt[iWeightUnitIdx]);
			
			// Cleared here; initAddFields or fillFields then puts a placeholder or the stored
			// depth.
			tvMaxDepth.setText("");

			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DfltCylType"))) {
				iCylTypeIdx = 0;
				}
			else {
				iCylTypeIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("DfltCylType"));
				}
			if ((iCylTypeIdx<0) || (iCylTypeIdx>(gaCylType.length-1))) {
				iCylTypeIdx = 0;
				}
			
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DfltCylSize"))) {
				tvCylinder.setText(getResources().getString(R.string.sUnknownInteger));
				}
			else {
				tvCylinder.setText(gSetCursor.getString(gSetCursor.getColumnIndexOrThrow("DfltCylSize")));
				}
			// Blank or whitespace-only sizes also become the unknown-integer placeholder, so
			// sDfltCylSize is never empty.
			if (tvCylinder.getText().toString().trim().length() < 1) {
				tvCylinder.setText(getResources().getString(R.string.sUnknownInteger));
				}
			sDfltCylSize = tvCylinder.getText().toString().trim();
			
			if (gSetCursor.isNull(gSetCursor.getColumnIndex("DfltAirType"))) {
				iDfltAirIdx = 0;
				}
			else {
				iDfltAirIdx = gSetCursor.getInt(gSetCursor.getColumnIndex("DfltAirType"));
				}					
			if ((iDfltAirIdx<0) || (iDfltAirIdx>(gaAirType.length-1))) {
				iDfltAirIdx = 0;
				}
			tvGas.setText(gaAirType[iDfltAirIdx]);

			// Sets day/month/year order, which every later parse and format of the dive date in
			// this class then uses.
			giDateFmt = 0;
			}
		}
	
	/**
	 * Sets blank-entry defaults for ADD_LOG. The dive number is one past the settings value: a
	 * LastDiveNo of 41 gives 42.
	 */
	private void initAddFields() {
		String sTime;
		
		if (giActivity == LogFragAct.ADD_LOG) {
			giNextDiveNo = giLastDiveNo + 1;
			tvDiveNo.setText(String.valueOf(giNextDiveNo));
			// giDateFmt picks the order of today's date. fillFields and UpdateLog split this text
			// on '/' with the same rule, so the order must match theirs.
			if (giDateFmt == 1) {
				tvDiveDate.setText(DateTime.getSysDate(DateTime.MMDDYYYY_SLASH_FMT));
				}
			else {
				tvDiveDate.setText(DateTime.getSysDate(DateTime.DDMMYYYY_SLASH_FMT));
			}
			tvLong.setText(getResources().getString(R.string.sUnknown));
			tvLat.setText(getResources().getString(R.string.sUnknown));

			gsBuddySig = "";
			ivBuddySig.setImageResource(R.drawable.nosignature);
			
			iEntryIdx = 1;
			tvEntryType.setText(gaEntryType[iEntryIdx]);
			// Index 1 keeps the boat field visible; index 0 would hide and clear it.
			toggleFields(ENTRY_TYPE,iEntryIdx);

			iWaterIdx = 0;
			tvWaterType.setText(gaWaterType[iWaterIdx]);

			iNightIdx = 1;
			tvNightDive.setText(gaYesNo[iNightIdx]);

			iDriftIdx = 1;
			tvDriftDive.setText(gaYesNo[iDriftIdx]);

			iCurrIdx = 0;
			tvCurrDir.setText(gaCompassPoints[iCurrIdx]);

			iLastPGIdx = 0;
			tvLastPG.setText(gaPG[iLastPGIdx]);

			tvSurface.setText(getResources().getString(R.string.sUnknownTime));

			iStartPGIdx = 0;
			tvStartPG.setText(gaPG[iStartPGIdx]);
			
			// Time in follows the device's 12 or 24 hour setting. onClick and UpdateLog find the
			// AM/PM suffix by splitting on a space, so both forms can be read back.
			if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
				sTime = DateTime.getSysTime(DateTime.HHMM_COLON_FMT);
				}
			else {
				sTime = DateTime.getSysTime(DateTime.HHMM_COLON_AMPM_FMT);
				}
			tvTimeIn.setText(sTime);
			
	       tvDuration.setText(getResources().getString(R.string.sUnknownTime));
		   tvWaterTemp.setText(getResources().getString(R.string.sUnknownDecimal));
		   tvSurfaceTemp.setText(getResources().getString(R.string.sUnknownDecimal));
		   tvMaxDepth.setText(getResources().getString(R.string.sUnknownDecimal));
		   // This replaces the settings cylinder size that initSettings put in tvCylinder, while
		   // the gas label from the settings is kept.
		   tvCylinder.setText(getResources().getString(R.string.sUnknownInteger));
		   // iCylTypeIdx still holds the clamped settings default here.
		   tvCylType.setText(gaCylType[iCylTypeIdx]);
		   tvWeight.setText(getResources().getString(R.string.sUnknownInteger));
		   edtSafetyStops.setText("");
		   tvGallery.setText(getResources().getString(R.string.sEnterGalleryPath));

		   iEndPGIdx = 0;
		   tvEndPG.setText(gaPG[iEndPGIdx]);
			
		   fRating = 0.0f;
		   rbRating.setRating(fRating);
		   tvVisibility.setText(getResources().getString(R.string.sUnknownInteger));
		   tvStartPressure.setText(getResources().getString(R.string.sUnknownInteger));
		   tvEndPressure.setText(getResources().getString(R.string.sUnknownInteger));
		}
	}
	
	/**
	 * Applies the loaded logbook row. COPY_LOG takes only the equipment and place fields from it,
	 * and starts the per-dive fields afresh with the next dive number and today's date. Other
	 * modes show every stored value. Blank latitude, longitude and gallery values become
	 * placeholder strings, which UpdateLog turns back into empty strings.
	 */
	private void fillFields() {
		int iFmtFlag;
		
		if (gLogCursor.getCount() > 0) {
			// An empty cursor, with no row matching glRowId, leaves the form as initSettings left
			// it.
			gLogCursor.moveToFirst();
			
			// COPY_LOG resets the per-dive fields to the defaults initAddFields uses for ADD_LOG.
			// Entry type, water type, computer, cylinder, gas, weight and the place and crew texts
			// still come from the template row in the shared part below. Site, safety stops,
			// weather and notes are not set in this branch.
			if (giActivity == LogFragAct.COPY_LOG) {
				giNextDiveNo = giLastDiveNo + 1;
				tvDiveNo.setText(String.valueOf(giNextDiveNo));
				
				if (giDateFmt == 1) {
					tvDiveDate.setText(DateTime.getSysDate(DateTime.MMDDYYYY_SLASH_FMT));
				}
				else {
					tvDiveDate.setText(DateTime.getSysDate(DateTime.DDMMYYYY_SLASH_FMT));
				}
				
				tvLong.setText(getResources().getString(R.string.sUnknown));
				tvLat.setText(getResources().getString(R.string.sUnknown));

				iNightIdx = 1;
				tvNightDive.setText(gaYesNo[iNightIdx]);

				iDriftIdx = 1;
				tvDriftDive.setText(gaYesNo[iDriftIdx]);

				iCurrIdx = 0;
				tvCurrDir.setText(gaCompassPoints[iCurrIdx]);

				iLastPGIdx = 0;
				tvLastPG.setText(gaPG[iLastPGIdx]);
				
				tvSurface.setText(getResources().getString(R.string.sUnknownTime));
				
				iStartPGIdx = 0;
				tvStartPG.setText(gaPG[iStartPGIdx]);

				if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
					tvTimeIn.setText(DateTime.getSysTime(DateTime.HHMM_COLON_FMT));
					}
				else {
					tvTimeIn.setText(DateTime.getSysTime(DateTime.HHMM_COLON_AMPM_FMT));
					}
				
				tvDuration.setText(getResources().getString(R.string.sUnknownTime));
				tvWaterTemp.setText(getResources().getString(R.string.sUnknownDecimal));
				tvSurfaceTemp.setText(getResources().getString(R.string.sUnknownDecimal));
				tvMaxDepth.setText(getResources().getString(R.string.sUnknownDecimal));
				tvGallery.setText(getResources().getString(R.string.sEnterGalleryPath));
				
				iEndPGIdx = 0;
				tvEndPG.setText(gaPG[iEndPGIdx]);
				
				fRating = 0.0f;
				rbRating.setRating(fRating);
				
				tvVisibility.setText(getResources().getString(R.string.sUnknownInteger));
				tvStartPressure.setText(getResources().getString(R.string.sUnknownInteger));
				tvEndPressure.setText(getResources().getString(R.string.sUnknownInteger));
				}
			else {
				// The stored number is shown unchanged, so editing keeps the original dive number.
				if (gLogCursor.isNull(gLogCursor.getColumnIndex("DiveNo"))) {
					tvDiveNo.setText(getResources().getString(R.string.sUnknownInteger));
					}
				else {
					tvDiveNo.setText(gLogCursor.getString(gLogCursor.getColumnIndex("DiveNo")));
					}
				
				String sDate;
				if (gLogCursor.isNull(gLogCursor.getColumnIndex("DiveDate"))) {
					sDate = "";
					} 
				else {
					sDate = gLogCursor.getString(gLogCursor.getColumnIndex("DiveDate"));
					}
				
				// Stored dates are digits with the year first: characters 0-3 are the year, 4-5
				// the month and 6 onward the day, as written by UpdateLog through YYYYMMDD_FMT.
				// Null or shorter values show today's date instead.
				iFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;
				if ((sDate != null) && (sDate.length() >= 8)) {
					if (giDateFmt == 1) {
						iFmtFlag = DateTime.MMDDYYYY_SLASH_FMT;
						}
					else {
						iFmtFlag = DateTime.DDMMYYYY_SLASH_FMT;
						}
					// The length test guards the substring calls. A part that is not digits makes
					// parseInt throw NumberFormatException.
					tvDiveDate.setText(DateTime.formatDate(Integer.parseInt(sDate.substring(6, sDate.length())),
							   Integer.parseInt(sDate.substring(4, 6)),
							   Integer.parseInt(sDate.substring(0, 4)),
							   iFmtFlag));
					}
				else {
					tvDiveDate.setText(DateTime.getSysDate(iFmtFlag));
					}
				
				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Longitude")))) {
					tvLong.setText("");
				} 
				else {
					tvLong.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Longitude")));
				}
				if (tvLong.getText().toString().trim().length() < 1) {
					tvLong.setText(getResources().getString(R.string.sUnknown));
				}

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Latitude")))) {
					tvLat.setText("");
				} 
				else {
					tvLat.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Latitude")));
				}
				if (tvLat.getText().toString().trim().length() < 1) {
					tvLat.setText(getResources().getString(R.string.sUnknown));
				}
				
				if (gLogCursor.isNull(gLogCursor.getColumnIndex("NightDive"))) {
					iNightIdx = 1;
					} 
				else {
					iNightIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("NightDive"));
				}			
				// A null or out-of-range night or drift flag falls back to index 1, the ADD_LOG
				// default; current direction and the pressure groups fall back to 0.
				if ((iNightIdx<0) || (iNightIdx>(gaYesNo.length-1))) {
						iNightIdx = 1;
				}
				tvNightDive.setText(gaYesNo[iNightIdx]);
				
				if (gLogCursor.isNull(gLogCursor.getColumnIndex("DriftDive"))) {
					iDriftIdx = 1;
					} 
				else {
					iDriftIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("DriftDive"));
				}			
				if ((iDriftIdx<0) || (iDriftIdx>(gaYesNo.length-1))) {
					iDriftIdx = 1;
				}
				tvDriftDive.setText(gaYesNo[iDriftIdx]);

				if (gLogCursor.isNull(gLogCursor.getColumnIndex("CurrDir"))) {
					iCurrIdx = 0;
					} 
				else {
					iCurrIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("CurrDir"));
				}			
				if ((iCurrIdx<0) || (iCurrIdx>(gaCompassPoints.length-1))) {
					iCurrIdx = 0;
				}
				tvCurrDir.setText(gaCompassPoints[iCurrIdx]);

				if (gLogCursor.isNull(gLogCursor.getColumnIndex("LastPG"))) {
					iLastPGIdx = 0;
					} 
				else {
					iLastPGIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("LastPG"));
				}			
				if ((iLastPGIdx<0) || (iLastPGIdx>(gaPG.length-1))) {
					iLastPGIdx = 0;
				}
				tvLastPG.setText(gaPG[iLastPGIdx]);

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("SurfaceInt")))) {
					tvSurface.setText("");
				} 
				else {
					tvSurface.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("SurfaceInt")));
				}
				if (tvSurface.getText().toString().trim().length() < 1) {
					tvSurface.setText(getResources().getString(R.string.sUnknownTime));
				}

				if (gLogCursor.isNull(gLogCursor.getColumnIndex("StartPG"))) {
					iStartPGIdx = 0;
					} 
				else {
					iStartPGIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("StartPG"));
				}			
				if ((iStartPGIdx<0) || (iStartPGIdx>(gaPG.length-1))) {
					iStartPGIdx = 0;
				}
				tvStartPG.setText(gaPG[iStartPGIdx]);
				
				String sTime;
				if (gLogCursor.isNull(gLogCursor.getColumnIndex("TimeIn"))) {
					sTime="";
					} 
				else {
					sTime = gLogCursor.getString(gLogCursor.getColumnIndex("TimeIn"));
				}

				// Stored times are 24-hour hours:minutes, as UpdateLog writes them. In 12-hour
				// mode the hour is converted: 00:30 shows as 12:30 AM, 12:10 as 12:10 PM and 14:05
				// as 2:05 PM.
				if (sTime.trim().length() > 0) {
					String[] strTime = sTime.split(":");
					int iHr = Integer.parseInt(strTime[0]);
					int iMin = Integer.parseInt(strTime[1]);
					if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
						tvTimeIn.setText(DateTime.formatTime(iHr,iMin,0,"",DateTime.HHMM_COLON_FMT));
						}
					else {
						String sAmPm;
						sAmPm = "AM";
						if (iHr == 0) {
							iHr = 12;
							}
						else if (iHr == 12) {
							sAmPm = "PM";
							}
						else if (iHr > 12) {
							iHr = iHr - 12;
							sAmPm = "PM";							
							}
						tvTimeIn.setText(DateTime.formatTime(iHr,iMin,0,sAmPm,DateTime.HHMM_COLON_AMPM_FMT));
					}
				} 
				else {
					tvTimeIn.setText(getResources().getString(R.string.sUnknownTime));
				}
							
				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Duration")))) {
					tvDuration.setText("");
				} 
				else {
					tvDuration.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Duration")));
				}
				if (tvDuration.getText().toString().trim().length() < 1) {
					tvDuration.setText(getResources().getString(R.string.sUnknownTime));
				}

				if (gLogCursor.isNull(gLogCursor.getColumnIndex("EndPG"))) {
					iEndPGIdx = 0;
					} 
				else {
					iEndPGIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("EndPG"));
				}			
				if ((iEndPGIdx<0) || (iEndPGIdx>(gaPG.length-1))) {
					iEndPGIdx = 0;
				}
				tvEndPG.setText(gaPG[iEndPGIdx]);

				if (gLogCursor.isNull(gLogCursor.getColumnIndex("Rating"))) {
						fRating = 0.0f;
				} else {
					fRating = gLogCursor.getFloat(gLogCursor.getColumnIndex("Rating"));
				}
				// Negative ratings are raised to 0 before the bar is set.
				if (fRating < 0) {
					fRating = 0.0f;
				}
				rbRating.setRating(fRating);
				
				if (gLogCursor.isNull((gLogCursor.getColumnIndex("DivePhoto")))) {
					tvGallery.setText("");
				} 
				else {
					tvGallery.setText(gLogCursor.getString(gLogCursor.getColumnIndex("DivePhoto")));
				}
				if (tvGallery.getText().toString().trim().length() < 1) {
					tvGallery.setText(getResources().getString(R.string.sEnterGalleryPath));
				}

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("MaxDepth")))) {
					tvMaxDepth.setText("");
				} 
				else {
					// Only depth is trimmed before display; the temperature, visibility and
					// pressure texts are shown as stored.
					tvMaxDepth.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("MaxDepth")).trim());
				}	
				if (tvMaxDepth.getText().toString().trim().length() < 1) {
					tvMaxDepth.setText(getResources().getString(R.string.sUnknownDecimal));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("WaterTemp")))) {
					tvWaterTemp.setText("");
				} 
				else {
					tvWaterTemp.setText(gLogCursor.getString(gLogCursor.getColumnIndex("WaterTemp")));
				}
				if (tvWaterTemp.getText().toString().trim().length() < 1) {
					tvWaterTemp.setText(getResources().getString(R.string.sUnknownDecimal));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("SurfaceTemp")))) {
					tvSurfaceTemp.setText("");
				} 
				else {
					tvSurfaceTemp.setText(gLogCursor.getString(gLogCursor.getColumnIndex("SurfaceTemp")));
				}
				if (tvSurfaceTemp.getText().toString().trim().length() < 1) {
					tvSurfaceTemp.setText(getResources().getString(R.string.sUnknownDecimal));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Visibility")))) {
					tvVisibility.setText("");
				} 
				else {
					tvVisibility.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Visibility")));
				}
				if (tvVisibility.getText().toString().trim().length() < 1) {
					tvVisibility.setText(getResources().getString(R.string.sUnknownInteger));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("StartPressure")))) {
					tvStartPressure.setText("");
				} 
				else {
					tvStartPressure.setText(gLogCursor.getString(gLogCursor.getColumnIndex("StartPressure")));
				}	
				if (tvStartPressure.getText().toString().trim().length() < 1) {
					tvStartPressure.setText(getResources().getString(R.string.sUnknownInteger));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("EndPressure")))) {
					tvEndPressure.setText("");
				} 
				else {
					tvEndPressure.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("EndPressure")));
				}	
				if (tvEndPressure.getText().toString().trim().length() < 1) {
					tvEndPressure.setText(getResources().getString(R.string.sUnknownInteger));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Site")))) {
					edtSite.setText("");
				} 
				else {
					edtSite.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Site")));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("SafetyStops")))) {
					edtSafetyStops.setText("");
				} 
				else {
					edtSafetyStops.setText(gLogCursor.getString(gLogCursor.getColumnIndex("SafetyStops")));
				}	

				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Weather")))) {
					edtWeather.setText("");
				} 
				else {
					edtWeather.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Weather")));
				}	
				
				if (gLogCursor.isNull((gLogCursor.getColumnIndex("Notes")))) {
					edtNotes.setText("");
				} 
				else {
					edtNotes.setText(gLogCursor.getString(gLogCursor.getColumnIndex("Notes")));
				}
			}
			
			// The fields from here on are applied in every mode, including the COPY_LOG template mode.
			if (gLogCursor.isNull(gLogCursor.getColumnIndex("EntryType"))) {
				iEntryIdx = 1;
				} 
			else {
				iEntryIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("EntryType"));
			}			
			if ((iEntryIdx<0) || (iEntryIdx>(gaEntryType.length-1))) {
				iEntryIdx = 1;
			}
			tvEntryType.setText(gaEntryType[iEntryIdx]);
			toggleFields(ENTRY_TYPE,iEntryIdx);

			if (gLogCursor.isNull(gLogCursor.getColumnIndex("WaterType"))) {
				iWaterIdx = 0;
				} 
			else {
				iWaterIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("WaterType"));
			}			
			if ((iWaterIdx<0) || (iWaterIdx>(gaWaterType.length-1))) {
				iWaterIdx = 0;
			}
			tvWaterType.setText(gaWaterType[iWaterIdx]);
			
			if (gLogCursor.isNull(gLogCursor.getColumnIndex("Computer"))) {
				iComputerIdx = 0;
				} 
			else {
				iComputerIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("Computer"));
			}			
			if ((iComputerIdx<0) || (iComputerIdx>(gaYesNo.length-1))) {
				iComputerIdx = 0;
			}
			tvUseComp.setText(gaYesNo[iComputerIdx]);
			toggleFields(USE_COMPUTER,iComputerIdx);

			if (gLogCursor.isNull(gLogCursor.getColumnIndex("CylType"))) {
				iCylTypeIdx = 0;
				} 
			else {
				iCylTypeIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("CylType"));
			}			
			if ((iCylTypeIdx<0) || (iCylTypeIdx>(gaCylType.length-1))) {
				if (gLogCursor.isNull(gLogCursor.getColumnIndex("DfltCylType"))) {
					iCylTypeIdx = 0;
					} 
				else {
					iCylTypeIdx = gLogCursor.getInt(gLogCursor.getColumnIndex("DfltCylType"));
				}			
			}
			tvCylType.setText(gaCylType[iCylTypeIdx]);

			// Gas is stored as its text (UpdateLog) or its index (the view screen); anything else
			// keeps the settings default.
			if (!gLogCursor.isNull(gLogCursor.getColumnIndex("Gas"))) {
				String sGas = gLogCursor.getString(gLogCursor.getColumnIndex("Gas"));
				// If uNumValid accepts the text, it is read as the index itself, so a stored "1"
				// selects position 1. Otherwise the text is looked up by position in gaAirType,
				// and a label not in the array gives -1, which keeps the settings default.
				int iGasIdx = StrUtil.uNumValid(sGas) ? gLogCursor.getInt(gLogCursor.getColumnIndex("Gas")) : Arrays.asList(gaAirType).indexOf(sGas);
				if ((iGasIdx >= 0) && (iGasIdx < gaAirType.length)) {
					iDfltAirIdx = iGasIdx;
				}
			}
			tvGas.setText(gaAirType[iDfltAirIdx]);

			if (gLogCursor.isNull((gLogCursor.getColumnIndex("Cylinder")))) {
					tvCylinder.setText("");
				} 
				else {
					tvCylinder.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Cylinder")));
				}	
			// A blank row value takes the settings default size, not the unknown placeholder.
			if (tvCylinder.getText().toString().trim().length() < 1) {
				tvCylinder.setText(sDfltCylSize.trim());
			}	

			if (gLogCursor.isNull((gLogCursor.getColumnIndex("Weight")))) {
				tvWeight.setText("");
			} 
			else {
				tvWeight.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Weight")));
			}	
			if (tvWeight.getText().toString().trim().length() < 1) {
				tvWeight.setText(getResources().getString(R.string.sUnknownInteger));
				}	

			if (gLogCursor.isNull((gLogCursor.getColumnIndex("Location")))) {
				edtPlace.setText("");
			} 
			else {
				edtPlace.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Location")));
			}	

			if (gLogCursor.isNull((gLogCursor.getColumnIndex("Boat")))) {
					edtBoat.setText("");
			} 
			else {
				edtBoat.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Boat")));
			}	

			if (gLogCursor.isNull((gLogCursor.getColumnIndex("DiveMaster")))) {
					edtDiveMaster.setText("");
			} 
			else {
				edtDiveMaster.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("DiveMaster")));
			}	

			if (gLogCursor.isNull((gLogCursor.getColumnIndex("Buddy")))) {
				edtBuddy.setText("");
			} 
			else {
				edtBuddy.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Buddy")));
			}	

			// The signature image is always reset to the no-signature picture; the Buddysig column
			// is not read.
			ivBuddySig.setImageResource(R.drawable.nosignature);
			
			if (gLogCursor.isNull((gLogCursor.getColumnIndex("Protection")))) {
					edtProtection.setText("");
			} 
			else {
				edtProtection.setText(gLogCursor.getString(gLogCursor.getColumnIndexOrThrow("Protection")));
			}	
			
		}
	}
	
	/**
	 * Routes taps by view id. Several fields show the purchase prompt instead of an editor. Choice
	 * fields open an AlertRadioDialog and numeric fields an AlertNumberDialog, each seeded with
	 * the current index or text. Date and time fields hand a Calendar built from the shown text to
	 * the host activity. Most cases first call removeFocus.
	 */
	@Override
	public void onClick(View v) {
		String[] strDate;
		int iDay;
		int iMonth;
		int iYear;
		
		// One bundle per tap, which becomes the arguments of whichever dialog or activity the case
		// opens.
		final Bundle oBundle = new Bundle();
		switch(v.getId()) {
			case R.id.leDiveNo:
			case R.id.leBuddySig:
			case R.id.leEntryType:
			case R.id.leWaterType:
			case R.id.leNightDive:
			case R.id.leDriftDive:
			case R.id.leCurrDir:
			case R.id.leCylType:
			case R.id.leGallery:
				// These taps only show the purchase prompt, so dive number, signature, entry type,
				// water type, night, drift, current, cylinder type and gallery keep their loaded
				// or default values.
				showOptionUnavailable();
				break;
			case R.id.leDiveDate:
				tvDiveDate.requestFocus();
				removeFocus();
				final Calendar oCal = Calendar.getInstance();

				// Only ten-character text, such as dd/mm/yyyy with two-digit day and month, is
				// parsed; anything else leaves the calendar at now. Calendar months count from 0,
				// so one is subtracted here and updateDate adds it back.
				if (tvDiveDate.getText().length() == 10) {
					strDate = tvDiveDate.getText().toString().split("/");								
					if (giDateFmt == 1) {
						iYear = Integer.parseInt(strDate[2]);
						iDay = Integer.parseInt(strDate[1]);
						iMonth = Integer.parseInt(strDate[0])-1;							
						}
					else {
						iYear = Integer.parseInt(strDate[2]);
						iMonth = Integer.parseInt(strDate[1])-1;
						iDay = Integer.parseInt(strDate[0]);
						}					
					// Only the date is changed; the time of day stays at now.
					oCal.set(iYear, iMonth, iDay);
				}
		        dbDiveDate.onDateButtonClicked(oCal, DIVE_DATE);		        
			    break;
			case R.id.leLatLongInp:
				tvLat.requestFocus();
				removeFocus();

				oBundle.putInt(LogFragAct.LOG_ACTID, giActivity);
				oBundle.putString("Latitude", tvLat.getText().toString().trim());
				oBundle.putString("Longitude", tvLong.getText().toString().trim());
				oBundle.putString("Location", edtPlace.getText().toString().trim());
				final Intent i = new Intent(getActivity(), CoordInpAct.class);					
				i.putExtras(oBundle);
				// Request code 13 is the only one onActivityResult handles. The coordinate screen
				// gets the mode and the current coordinate and location texts, including the
				// sUnknown placeholder when no coordinate is set.
				startActivityForResult(i, 13);
				break;
			case R.id.leUseComp:
				tvUseComp.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strUseComputer));
				oBundle.putStringArray("DlgItems", gaYesNo);
				// The radio dialog gets the title, the label array and the current index as its
				// selection; the tag names the dialog in the fragment manager.
				oBundle.putInt("DlgArrIdx", iComputerIdx);
				showRadioDialog("Computer", oBundle);
				break;
			case R.id.leLastPG:
				tvLastPG.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strLastPG));
				oBundle.putStringArray("DlgItems", gaPG);
				oBundle.putInt("DlgArrIdx", iLastPGIdx);
				showRadioDialog("LastPG", oBundle);
				break;
			case R.id.leSurfInt:
				tvSurface.requestFocus();
				removeFocus();
				final Calendar oCal2 = Calendar.getInstance();

				// The hours:minutes text goes into the hour and minute of a calendar whose year,
				// month and day are set to zero. Text without ':' leaves the calendar at now.
				if (tvSurface.getText().toString().indexOf(":") != -1) {
					strDate = tvSurface.getText().toString().split(":");
					final int iMin = Integer.parseInt(strDate[1]);
					final int iHr = Integer.parseInt(strDate[0]);
					oCal2.set(0,0,0,iHr,iMin);				
				}
		        tbSurfInt.onTimeButtonClicked(oCal2, SURF_INT);	
				break;
			case R.id.leStartPG:
				tvStartPG.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strStartPG));
				oBundle.putStringArray("DlgItems", gaPG);
				oBundle.putInt("DlgArrIdx", iStartPGIdx);
				showRadioDialog("StartPG", oBundle);
				break;
			case R.id.leTimeIn:	
				tvTimeIn.requestFocus();
				removeFocus();

				final Calendar oCal3 = Calendar.getInstance();

				// Time in may carry an AM/PM suffix, and the hour is turned into 24-hour form
				// before the calendar is set: 2:05 PM gives 14:05, 12:10 AM gives 00:10, and 12 PM
				// stays 12.
				if (tvTimeIn.getText().toString().indexOf(":") != -1) {
					strDate = tvTimeIn.getText().toString().split(":");
					int iHr = Integer.parseInt(strDate[0]);
					String [] strTime = strDate[1].split(" ");
					int iMin = Integer.parseInt(strTime[0]);
					if (strTime.length > 1) {
						if (strTime[1].compareTo("PM") == 0) {
							if (iHr < 12) {
								iHr = iHr + 12;
							}
							oCal3.set(Calendar.AM_PM,Calendar.PM);
						}
						else {
							oCal3.set(Calendar.AM_PM,Calendar.AM);
							if (iHr == 12) {
								iHr = 0;
							}
						}
					}
					oCal3.set(0,0,0,iHr,iMin);
				}
		        tbTimeIn.onTimeButtonClicked(oCal3,TIME_IN);	
				break;
			case R.id.leDuration:
				tvDuration.requestFocus();
				removeFocus();
				
				final Calendar oCal4 = Calendar.getInstance();

				if (tvDuration.getText().toString().indexOf(":") != -1) {
					strDate = tvDuration.getText().toString().split(":");
					final int iMin = Integer.parseInt(strDate[1]);
					final int iHr = Integer.parseInt(strDate[0]);
					oCal4.set(0,0,0,iHr,iMin);				
				}
		        tbDiveDuration.onTimeButtonClicked(oCal4, DIVE_DURATION);	
				break;
			case R.id.leMaxDepth:
				tvMaxDepth.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strMaxDepth));
				oBundle.putBoolean("DlgNegativeFlag", false);
				if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
					oBundle.putInt("WholeNo", 3);					
					oBundle.putInt("DlgDecimals", 2);
					oBundle.putString("DlgSeperator", "#");
					oBundle.putString("DlgValue", tvMaxDepth.getText().toString().replace(".","#"));								
				}
				else {
					oBundle.putInt("WholeNo", 2);
					oBundle.putInt("DlgDecimals", 2);
					oBundle.putString("DlgSeperator", "\u00A3");
					oBundle.putString("DlgValue", tvMaxDepth.getText().toString().replace(".","\u00A3"));
				}
				showNumberDialog("MaxDepth", oBundle);
				break;
			case R.id.leEndPG:
				tvEndPG.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strEndPG));
				oBundle.putStringArray("DlgItems", gaPG);
				oBundle.putInt("DlgArrIdx", iEndPGIdx);
				showRadioDialog("EndPG", oBundle);
				break;
			case R.id.leCylSize:
				tvCylinder.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strCylinder));
				oBundle.putBoolean("DlgNegativeFlag", false);

				// VOL_CU_FEET allows 3 whole digits and 2 decimals, with "#" as the separator.
				// Other units take a whole number of up to 2 digits with no separator.
				if (iVolumeUnitIdx == LogbookTable.VOL_CU_FEET) {
					oBundle.putInt("WholeNo", 3);					
					oBundle.putInt("DlgDecimals", 2);
					oBundle.putString("DlgSeperator", "#");
					oBundle.putString("DlgValue", tvCylinder.getText().toString().replace(".","#"));								
				}
				else {
					oBundle.putInt("WholeNo", 2);
					oBundle.putInt("DlgDecimals", 0);
					oBundle.putString("DlgSeperator", "");
					oBundle.putString("DlgValue", tvCylinder.getText().toString());
				}
				showNumberDialog("Cylinder", oBundle);
				break;
			// Unlike the other dialog cases, the gas tap neither requests focus nor calls
			// removeFocus.
			case R.id.leGas:
				oBundle.putString("DlgTitle", getResources().getString(R.string.strGas));
				oBundle.putStringArray("DlgItems", gaAirType);
				oBundle.putInt("DlgArrIdx", iDfltAirIdx);
				showRadioDialog("Gas", oBundle);
				break;
			case R.id.leStartPressure:
				tvStartPressure.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strStartPressure));
				oBundle.putBoolean("DlgNegativeFlag", false);
				// Pressures are whole numbers of up to four digits, with negatives off.
				oBundle.putInt("WholeNo", 4);
				oBundle.putInt("DlgDecimals", 0);
				oBundle.putString("DlgSeperator", "");
				oBundle.putString("DlgValue", tvStartPressure.getText().toString());
				showNumberDialog("StartPressure", oBundle);
				break;
			case R.id.leEndPressure:
				tvEndPressure.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strEndPressure));
				oBundle.putBoolean("DlgNegativeFlag", false);
				oBundle.putInt("WholeNo", 4);
				oBundle.putInt("DlgDecimals", 0);
				oBundle.putString("DlgSeperator", "");
				oBundle.putString("DlgValue", tvEndPressure.getText().toString());
				showNumberDialog("EndPressure", oBundle);
				break;
			case R.id.leWeight:
				tvWeight.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strWeight));
				oBundle.putInt("WholeNo", 2);
				oBundle.putInt("DlgDecimals", 0);
				oBundle.putBoolean("DlgNegativeFlag", false);
				oBundle.putString("DlgSeperator", "");
				oBundle.putString("DlgValue", tvWeight.getText().toString());
				showNumberDialog("Weight", oBundle);
				break;
			case R.id.leSurfTemp:
				tvSurfaceTemp.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strSurfaceTemp));
				// Temperatures are the only fields that allow negative values: two whole digits
				// and one decimal.
				oBundle.putBoolean("DlgNegativeFlag", true);
				oBundle.putInt("WholeNo", 2);
				oBundle.putInt("DlgDecimals", 1);
				oBundle.putString("DlgSeperator", "\u00A3");
				oBundle.putString("DlgValue", tvSurfaceTemp.getText().toString().replace(".","\u00A3"));								
				showNumberDialog("SurfaceTemp", oBundle);
				break;
			case R.id.leWaterTemp:
				tvWaterTemp.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strWaterTemp));
				oBundle.putBoolean("DlgNegativeFlag", true);
				oBundle.putInt("WholeNo", 2);
				oBundle.putInt("DlgDecimals", 1);
				oBundle.putString("DlgSeperator", "\u00A3");
				oBundle.putString("DlgValue", tvWaterTemp.getText().toString().replace(".","\u00A3"));								
				showNumberDialog("WaterTemp", oBundle);
				break;
			case R.id.leVisibility:
				tvVisibility.requestFocus();
				removeFocus();
				oBundle.putString("DlgTitle", getResources().getString(R.string.strVisibility));
				oBundle.putBoolean("DlgNegativeFlag", false);
				oBundle.putInt("WholeNo", 2);
				if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {					
					oBundle.putInt("DlgDecimals", 2);
					oBundle.putString("DlgSeperator", "#");
					oBundle.putString("DlgValue", tvVisibility.getText().toString().replace(".","#"));								
				}
				else {
					oBundle.putInt("DlgDecimals", 1);
					oBundle.putString("DlgSeperator", "\u00A3");
					oBundle.putString("DlgValue", tvVisibility.getText().toString().replace(".","\u00A3"));
				}
				showNumberDialog("Visibility", oBundle);
				break;
		}
	}
	
	/**
	 * Offers to open the store page for org.valnolio.divelogbook. COMPILE_TYPE picks the store, as it
	 * does for the menu's buy item.
	 */
	public void showOptionUnavailable() {
		// The dialog is not cancelable, so the user must press Yes or No. Yes opens the store page
		// through an ACTION_VIEW intent and then closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.strUnlicensedDialogTitle);
		builder.setMessage(R.string.strOptionUnavailable);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
				final Intent i = new Intent(Intent.ACTION_VIEW);
				if (DiveLogApp.COMPILE_TYPE == 1) {
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));					
				}
				else {
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
				}
		    	startActivity(i);
            	dialog.cancel();
            }
        });
	   	builder.setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int id) {
	   			dialog.cancel();
	   		}
	   	});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * sTag is the fragment manager tag for the dialog; the title comes from the bundle.
	 */
	private void showNumberDialog(String sTag, Bundle oBundle) {
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final AlertNumberDialog nDialog = new AlertNumberDialog();			
		nDialog.setArguments(oBundle);
		nDialog.show(fm, sTag);				
	}
	
	/**
	 * Same as showNumberDialog, but with AlertRadioDialog. updateData expects such choices back as
	 * index text.
	 */
	private void showRadioDialog(String sTag, Bundle oBundle) {
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		final AlertRadioDialog rDialog = new AlertRadioDialog();
		rDialog.setArguments(oBundle);
		rDialog.show(fm, sTag);				
	}
	
	/**
	 * Applies a time picked for tag SURF_INT, TIME_IN or DIVE_DURATION; other tags are ignored.
	 * The hour comes from HOUR_OF_DAY, so it is 0 to 23, and sAmPm from AM_PM.
	 */
	public void updateTime(Calendar cal,int tag) {
		String strDate[];
		int iNewHr;
		int iNewMin;
		int iCurrHr;
		int iCurrMin;
		int iCumHr;
		int iCumMin;
		String sCurrTime;
		String sAmPm = "";
		String sUpdCumTime;

		iNewHr = cal.get(Calendar.HOUR_OF_DAY);
		iNewMin = cal.get(Calendar.MINUTE);
		
		if (cal.get(Calendar.AM_PM) == Calendar.AM) {
			sAmPm = "AM";
		} 
		else
		{
			if (cal.get(Calendar.AM_PM) == Calendar.PM) {
				sAmPm = "PM";
				}
		}
		
		switch (tag) {
			case SURF_INT:
				// The surface interval always uses the 24-hour hours:minutes form, whatever the
				// device setting.
				tvSurface.setText(DateTime.formatTime(iNewHr,iNewMin,0,sAmPm,DateTime.HHMM_COLON_FMT));
				break;
			case TIME_IN:
				if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
					tvTimeIn.setText(DateTime.formatTime(iNewHr,iNewMin,0,sAmPm,DateTime.HHMM_COLON_FMT));
					}	
				else {
					// 12-hour display: hour 0 becomes 12 and hours above 12 drop by 12, so 13:20
					// shows as 1:20 with PM.
					int iHr = iNewHr;
					if (iHr == 0) {
						iHr = 12;
						}
					else if (iHr > 12) {
						iHr = iHr - 12;
						}
					tvTimeIn.setText(DateTime.formatTime(iHr,iNewMin,0,sAmPm,DateTime.HHMM_COLON_AMPM_FMT));
					}
				break;
			case DIVE_DURATION:
				// calc new cumulative dive time
				strDate = tvDuration.getText().toString().split(":");
				// Both the shown duration and the cumulative total are parsed as hours:minutes, so
				// both texts must contain ':' with numbers on each side.
				iCurrHr = Integer.parseInt(strDate[0]);
				iCurrMin = Integer.parseInt(strDate[1]);

				strDate = tvCumDiveTime.getText().toString().split(":");
				iCumHr = Integer.parseInt(strDate[0]);
				iCumMin = Integer.parseInt(strDate[1]);
				
				// An unchanged duration leaves the total as it was. Otherwise calcTime is asked
				// for the total minus the old duration ('-'), then for the new duration plus that
				// result ('+'). Example: total 10:30, old 0:45 and new 1:00 give 9:45 and then
				// 10:45.
				if ((iCurrHr == iNewHr) && (iCurrMin == iNewMin)) {
					sUpdCumTime = DateTime.formatTime(iCumHr,iCumMin,0,sAmPm,DateTime.HHMM_COLON_FMT);
					}
				else {
					sCurrTime = DateTime.calcTime(iCumHr,iCumMin,0,iCurrHr,iCurrMin,0,'-');
					strDate = sCurrTime.split(":");
					iCumHr = Integer.parseInt(strDate[0]);
					iCumMin = Integer.parseInt(strDate[1]);
					sUpdCumTime = DateTime.calcTime(iNewHr,iNewMin,0,iCumHr,iCumMin,0,'+');
					}
				tvCumDiveTime.setText(sUpdCumTime);
				tvDuration.setText(DateTime.formatTime(iNewHr,iNewMin,0,sAmPm,DateTime.HHMM_COLON_FMT));
				break;
		}		
	}
	
	/**
	 * Only DIVE_DATE is handled. Calendar months are 0-based, so one is added before formatting in
	 * the giDateFmt order.
	 */
	public void updateDate(Calendar date, int dateId) {
		int iDateFmt; 
		
		switch (dateId) {
		case DIVE_DATE:
			if (giDateFmt == 1) {
				iDateFmt = DateTime.MMDDYYYY_SLASH_FMT;
				}
			else {
				iDateFmt = DateTime.DDMMYYYY_SLASH_FMT;
				}
			tvDiveDate.setText(DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH)+1, 
					   date.get(Calendar.YEAR), iDateFmt));		
			break;
		}
	}
	
	/**
	 * Applies a value returned from a dialog. Choice fields get an index as text and show the
	 * label at that position, so the text must be a valid index or the lookup throws. Number
	 * fields get the dialog's text, have the separator turned back into '.', and lose leading
	 * zeros.
	 */
	public void updateData(int iField, String strData) {		
		switch (iField) {
			case DIVE_NUMBER:			   					
				// The round trip through Integer drops leading zeros, so 007 shows as 7;
				// non-numeric text throws NumberFormatException.
				tvDiveNo.setText(String.valueOf(Integer.valueOf(strData).intValue()));
				break;
			case USE_COMPUTER:
				iComputerIdx = Integer.valueOf(strData);
				tvUseComp.setText(gaYesNo[iComputerIdx]);
				toggleFields(USE_COMPUTER,iComputerIdx);
				break;
			case LAST_PG:
				iLastPGIdx = Integer.valueOf(strData);
				tvLastPG.setText(gaPG[iLastPGIdx]);
				break;
			case START_PG:
				iStartPGIdx = Integer.valueOf(strData);
				tvStartPG.setText(gaPG[iStartPGIdx]);
				break;
			case END_PG:
				iEndPGIdx = Integer.valueOf(strData);
				tvEndPG.setText(gaPG[iEndPGIdx]);
				break;
				case MAX_DEPTH:	
					if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
						strData = strData.replace("#",".");
						}
					else {
						strData = strData.replace("\u00A3",".");
					}
					// The pattern drops leading zeros but keeps a lone zero: 007 becomes 7, 000
					// becomes 0, 05.5 becomes 5.5 and 0.5 becomes .5.
					strData = strData.replaceFirst("^0+(?!$)", "");
					tvMaxDepth.setText(strData);
					break;
			case WATER_TEMP:				
				strData = strData.replace("\u00A3",".");
				strData = strData.replaceFirst("^0+(?!$)", "");
				tvWaterTemp.setText(strData);
				break;
			case SURFACE_TEMP:		
				strData = strData.replace("\u00A3",".");
				strData = strData.replaceFirst("^0+(?!$)", "");
				tvSurfaceTemp.setText(strData);
				break;
			case VISIBILITY:
				if (iDepthUnitIdx == LogbookTable.DEPTH_FEET) {
					strData = strData.replace("#",".");
					}
				else {
					strData = strData.replace("\u00A3",".");
				}				
				strData = strData.replaceFirst("^0+(?!$)", "");
				tvVisibility.setText(strData);
				break;
				case CYL_SIZE:
					// Only VOL_CU_FEET uses a separator. This must stay paired with the cylinder
					// dialog setup in onClick.
					if (iVolumeUnitIdx == LogbookTable.VOL_CU_FEET) {
						strData = strData.replace("#",".");
					}
					strData = strData.replaceFirst("^0+(?!$)", "");
					tvCylinder.setText(strData);
					break;
				case START_PRESSURE:
					strData = strData.replaceFirst("^0+(?!$)", "");
					tvStartPressure.setText(strData);
					break;
			case END_PRESSURE:
				strData = strData.replaceFirst("^0+(?!$)", "");
				tvEndPressure.setText(strData);
				break;
			case DIVE_WEIGHT:
				strData = strData.replaceFirst("^0+(?!$)", "");
				tvWeight.setText(strData);
				break;
			case DIVE_GAS:
				iDfltAirIdx = Integer.valueOf(strData);
				tvGas.setText(gaAirType[iDfltAirIdx]);
				break;
		}		
	}
	
	/**
	 * Shows or hides field groups for a choice. ENTRY_TYPE 0 hides and clears the boat name, and
	 * any other value shows it with its hint. USE_COMPUTER 0 hides the last, start and end
	 * pressure-group values and their titles. Views are made INVISIBLE, so they keep their space
	 * in the layout, and hidden pressure-group indexes are still saved.
	 */
	private void toggleFields(int iFlag,int iSwitch) {
		switch (iFlag) {
		case ENTRY_TYPE:
			if (iSwitch == 0) {
				edtBoat.setVisibility(View.INVISIBLE);
				edtBoat.setText("");
				}
			else {
				edtBoat.setVisibility(View.VISIBLE);
				edtBoat.setHint(R.string.strBoatName);
				}
			break;
		case USE_COMPUTER:
			if (iSwitch == 0) {
				tvStartPG.setVisibility(View.INVISIBLE);
				tvStartPGHead.setVisibility(View.INVISIBLE);
				tvLastPG.setVisibility(View.INVISIBLE);
				tvLastPGHead.setVisibility(View.INVISIBLE);
				tvEndPG.setVisibility(View.INVISIBLE);
				tvEndPGHead.setVisibility(View.INVISIBLE);
			}
			else {
				tvStartPG.setVisibility(View.VISIBLE);
				tvStartPGHead.setVisibility(View.VISIBLE);
				tvLastPG.setVisibility(View.VISIBLE);
				tvLastPGHead.setVisibility(View.VISIBLE);
				tvEndPG.setVisibility(View.VISIBLE);
				tvEndPGHead.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	/**
	 * Only request 13 from CoordInpAct is handled. In EDIT_LOG new coordinates are written to the
	 * row at once; other modes keep them on screen until UpdateLog saves.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String sLat = "";
		String sLong = "";
		Uri updUri;
		final ContentValues cvUpdLog = new ContentValues();
		// A result other than RESULT_OK only logs a warning and leaves the coordinates as they
		// were.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
			      	case 13:
			      		if (data.hasExtra("Latitude")) {
			      			sLat = data.getExtras().getString("Latitude");			      			
			      		}
			      		if (data.hasExtra("Longitude")) {
			      			sLong = data.getExtras().getString("Longitude");			      			
			      		}
			      		// Nothing changes when both returned values equal the shown texts. A
			      		// missing extra counts as empty, which differs from the sUnknown
			      		// placeholder, so the placeholder is set again and, in EDIT_LOG, empty
			      		// strings are stored.
			      		if ((sLat.compareTo(tvLat.getText().toString()) != 0) 
			      				|| (sLong.compareTo(tvLong.getText().toString()) != 0)) {
			      			if (sLat.trim().length() < 1) {
			      				tvLat.setText(getResources().getString(R.string.sUnknown));
			      			}
			      			else {
			      				tvLat.setText(sLat.trim());
			      			}
			      			if (sLong.trim().length() < 1) {
			      				tvLong.setText(getResources().getString(R.string.sUnknown));
			      			}
			      			else {
			      				tvLong.setText(sLong.trim());			      				
			      			}
			      			// The update writes the returned texts untrimmed, while the screen
			      			// shows them trimmed.
			      			if (giActivity == LogFragAct.EDIT_LOG) {
								cvUpdLog.put("Latitude", sLat);								
								cvUpdLog.put("Longitude", sLong);								
								updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/" + glRowId);						
								getActivity().getContentResolver().update(updUri, cvUpdLog, null, null);
			      			}
			      		}
			      		break;
				}
				break;
			default:
				Log.w(TAG,"Warning: activity result not ok");
		}
	}
	
	/**
	 * Saves only when Location is not empty and returns whether it saved. With bOnPause false it
	 * alerts on a blank location, and after saving opens LogFragAct on the logbook list (LIST_LOG)
	 * and finishes this activity. With true it saves without any alert and stays.
	 */
	public boolean CheckUpdate(boolean bOnPause) {
		
		boolean bOk;
		final Bundle oBundle = new Bundle();
				
		// Only an empty location blocks the save. The length counts spaces, so a location of only
		// spaces passes.
		if (edtPlace.getText().length() == 0) {
			if (bOnPause == false) {
				Messages.alert(getActivity(), getResources().getString(R.string.sInputError),
						getResources().getString(R.string.sLocnBlank),
						getResources().getString(R.string.sContinue), 
						R.drawable.ic_dialog_alert);
				}
			bOk = false;
			edtPlace.requestFocus();
		}
		else {
			UpdateLog();
			if (bOnPause == false) {
				oBundle.putInt(LogFragAct.LOG_ACTID, LogFragAct.LIST_LOG);	
				// After an insert, glRowId holds the new row's id from UpdateLog, so the list
				// screen gets the saved entry in every mode.
				oBundle.putLong("_id", glRowId);
				final Intent i = new Intent(getActivity(), LogFragAct.class);
				i.putExtras(oBundle);
				startActivity(i);
				getActivity().finish();			
				}
			bOk = true;			
			}
		return bOk;
	}
	
	/**
	 * Clears focus from every free-text field, and from the boat field only when it is focusable,
	 * in the three edit modes; in any other mode it does nothing.
	 */
	public void removeFocus() {		
		if ((giActivity == LogFragAct.ADD_LOG) ||
	        (giActivity == LogFragAct.EDIT_LOG) ||
	        (giActivity == LogFragAct.COPY_LOG)) {										
			edtPlace.clearFocus();
			edtSite.clearFocus();
			if (edtBoat.isFocusable() == true) {
				edtBoat.clearFocus();
			}
			edtDiveMaster.clearFocus();
			edtBuddy.clearFocus();
			edtSafetyStops.clearFocus();
			edtWeather.clearFocus();
			edtProtection.clearFocus();
			edtNotes.clearFocus();			
		}
	}
	
	/**
	 * Builds one ContentValues from every form field, then updates the EDIT_LOG row or inserts a
	 * new row, and finally updates the settings row. Coordinate and gallery placeholders become
	 * empty strings, but other texts such as the unknown time or number placeholders are stored as
	 * shown. Empty numeric texts become 0 or 0.0 both on screen and in the values.
	 */
	private void UpdateLog() {
		ContentValues cvUpdLog;
		String[] strDate;
		final String[] strTime;
		int iYear;
		int iMonth;
		int iDay;
		String strRevDate;
		Uri updUri;
		Uri rtnUri;
		String[] strTime2;
		
		cvUpdLog = new ContentValues();

		// DiveNo is stored as an integer; text that is not a whole number makes Integer.valueOf
		// throw NumberFormatException.
		cvUpdLog.put("DiveNo", Integer.valueOf(tvDiveNo.getText().toString()));								

		// Turns the display date back into storage form. Both display orders end with the year,
		// and YYYYMMDD_FMT gives the year-first digits that fillFields reads.
		strDate = tvDiveDate.getText().toString().split("/");
		if (giDateFmt == 1) {
			iYear = Integer.parseInt(strDate[2]);
			iDay = Integer.parseInt(strDate[1]);
			iMonth = Integer.parseInt(strDate[0]);							
		}
		else {
			iYear = Integer.parseInt(strDate[2]);
			iMonth = Integer.parseInt(strDate[1]);
			iDay = Integer.parseInt(strDate[0]);							
		}					
		strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
		cvUpdLog.put("DiveDate",strRevDate);		

		cvUpdLog.put("Location", edtPlace.getText().toString());								
		cvUpdLog.put("Site", edtSite.getText().toString()); 

		// The comparison is on the trimmed text, so a placeholder with stray spaces still maps to
		// empty.
		if (tvLat.getText().toString().trim().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
			cvUpdLog.put("Latitude", "");					
		}
		else {
			cvUpdLog.put("Latitude", tvLat.getText().toString());					
		}
		if (tvLong.getText().toString().trim().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
			cvUpdLog.put("Longitude", "");					
		}
		else {
			cvUpdLog.put("Longitude", tvLong.getText().toString());					
		}
		
		cvUpdLog.put("Boat", edtBoat.getText().toString());								
		cvUpdLog.put("DiveMaster", edtDiveMaster.getText().toString());								
		cvUpdLog.put("Buddy", edtBuddy.getText().toString());								
		// The buddy signature is always stored empty.
		cvUpdLog.put("Buddysig","");								
		cvUpdLog.put("EntryType", iEntryIdx);															
		cvUpdLog.put("WaterType", iWaterIdx);															
		cvUpdLog.put("NightDive", iNightIdx);															
		cvUpdLog.put("DriftDive", iDriftIdx);															
		cvUpdLog.put("CurrDir", iCurrIdx);															
		cvUpdLog.put("Computer", iComputerIdx);																											   
		cvUpdLog.put("LastPG", iLastPGIdx);
		cvUpdLog.put("StartPG", iStartPGIdx);
		cvUpdLog.put("EndPG", iEndPGIdx);
		// Surface interval and duration are stored as the shown text, trimmed.
		cvUpdLog.put("SurfaceInt", tvSurface.getText().toString().trim());					

		int iHr;
		int iMin;
		// Time in is stored only when it contains ':'. A PM suffix adds 12 to hours below 12, and
		// any other suffix turns 12 into 0, so 2:05 PM is stored as hour 14, minute 5 and 12:10 AM
		// as hour 0, minute 10. 24-hour text has no suffix and passes through.
		int idx = tvTimeIn.getText().toString().indexOf(":");
		if (idx != -1) {
			strTime = tvTimeIn.getText().toString().split(":");
			iHr = Integer.parseInt(strTime[0]);
			strTime2 = strTime[1].split(" ");
			iMin = Integer.parseInt(strTime2[0]);
			if  (strTime2.length > 1) {
				if (strTime2[1].compareTo("PM") == 0) {
					if (iHr < 12) {
						iHr = iHr + 12;
						}
				}
				else {
					if (iHr == 12) {
						iHr = 0;
						}
				}
			}
			cvUpdLog.put("TimeIn", DateTime.formatTime(iHr,iMin,0,"",DateTime.HHMM_COLON_FMT));
		}
		cvUpdLog.put("Duration", tvDuration.getText().toString().trim());				
		
		// Empty numeric fields are set to 0.0 or 0 on screen as well, so the form matches what is
		// saved.
		if (tvMaxDepth.getText().length() == 0) {
			tvMaxDepth.setText("0.0");
			}
		cvUpdLog.put("MaxDepth",tvMaxDepth.getText().toString().trim());	
		cvUpdLog.put("SafetyStops", edtSafetyStops.getText().toString());	

		if (tvWaterTemp.getText().length() == 0) {
			tvWaterTemp.setText("0.0");
			}
		cvUpdLog.put("WaterTemp",tvWaterTemp.getText().toString());	
	
		if (tvSurfaceTemp.getText().length() == 0) {
			tvSurfaceTemp.setText("0.0");
			}
		cvUpdLog.put("SurfaceTemp",tvSurfaceTemp.getText().toString());	

		if (tvVisibility.getText().length() == 0) {
			tvVisibility.setText("0");
			}
		cvUpdLog.put("Visibility", tvVisibility.getText().toString());	
		cvUpdLog.put("Weather", edtWeather.getText().toString());	

		// Cylinder type is saved as its index and gas as its label text; fillFields reads the gas
		// back either way.
		cvUpdLog.put("CylType", iCylTypeIdx);					
		cvUpdLog.put("Cylinder",tvCylinder.getText().toString().trim());				
		cvUpdLog.put("Gas", tvGas.getText().toString());	

		if (tvStartPressure.getText().length() == 0) {
			tvStartPressure.setText("0");
			}
		cvUpdLog.put("StartPressure", tvStartPressure.getText().toString());	
		if (tvEndPressure.getText().length() == 0) {
			tvEndPressure.setText("0");
			}
		cvUpdLog.put("EndPressure", tvEndPressure.getText().toString());	

		cvUpdLog.put("Weight", tvWeight.getText().toString().trim());				
		cvUpdLog.put("Protection", edtProtection.getText().toString());	
		cvUpdLog.put("Notes", edtNotes.getText().toString());	
		// The gallery placeholder maps back to an empty DivePhoto, the reverse of fillFields.
		if (tvGallery.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterGalleryPath)) == 0) {
			cvUpdLog.put("DivePhoto", "");					
		}
		else {
			cvUpdLog.put("DivePhoto", tvGallery.getText().toString());
		}

		cvUpdLog.put("Rating",fRating);
		
		// EDIT_LOG updates its own row. Every other mode inserts, and the new id is kept in glRowId
		// for the screen opened next.
		if (giActivity == LogFragAct.EDIT_LOG) {
			updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/" + glRowId);						
			getActivity().getContentResolver().update(updUri, cvUpdLog, null, null);
		}
		else {							
			updUri = Uri.parse(DbProvider.LOGBOOK_CONTENT_URI + "/");						
			rtnUri = getActivity().getContentResolver().insert(updUri, cvUpdLog);
			glRowId = Long.parseLong(rtnUri.getLastPathSegment());  
		}

		// Fresh values, so the settings update carries only LastDiveNo and CumDiveTime. Example:
		// saving dive 42 with LastDiveNo 41 writes 42, while saving an edited dive 12 leaves 41
		// and writes only the total.
		cvUpdLog = new ContentValues();		
		if ((Integer.valueOf(tvDiveNo.getText().toString())).intValue() > giLastDiveNo) {
			cvUpdLog.put("LastDiveNo",Integer.valueOf(tvDiveNo.getText().toString()));								
		}
		// The cumulative total is written on every save, including any change updateTime made to
		// it.
		cvUpdLog.put("CumDiveTime", tvCumDiveTime.getText().toString().trim());				
		updUri = Uri.parse(DbProvider.SETTINGS_CONTENT_URI + "/" + glSetRowId);						
		getActivity().getContentResolver().update(updUri, cvUpdLog, null, null);		 								
	}
		
	/**
	 * Keeps fRating in step with the bar, both for user changes and for the setRating calls in the
	 * fill methods.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (fRating != rating) {
			fRating = rating;
		}		
	}

    /**
     * Inflates the menu variant for the build type; onOptionsItemSelected handles its items.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	if (DiveLogApp.COMPILE_TYPE == 1) {
    		inflater.inflate(R.menu.savemenu_amazon, menu);
    	}
    	else {
    		inflater.inflate(R.menu.savemenu, menu);
    	}
	}

    /**
     * Help opens HelpTabFrag on the logbook page, info opens Info, buy opens the store page as
     * showOptionUnavailable does, and save runs CheckUpdate with alerts and navigation. Every
     * item, known or not, is reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	final Bundle oBundle = new Bundle();
    	
	    switch (item.getItemId()) {
	        case R.id.help:
	        	oBundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX);
	        	final Intent h = new Intent(getActivity(), HelpTabFrag.class);
	        	h.putExtras(oBundle);
				startActivity(h);
        		break;
	        case R.id.info:
	        	final Intent i = new Intent(getActivity(), Info.class);
	        	startActivity(i);
	            break;
	        case R.id.buy:
	        	final Intent b = new Intent(Intent.ACTION_VIEW);
	        	if (DiveLogApp.COMPILE_TYPE == 1) {
	        		b.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
	        	}
	        	else {
	        		b.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
	        	}
	        	startActivity(b);
        		break;
	    	case R.id.save:
	    		CheckUpdate(false);
	            break;
	    }
		return true;
	}
    
	/**
	 * The ad refresh handler exists only when COMPILE_TYPE is not 1, hence the null checks here
	 * and in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (handler != null) {
			handler.onResume();
		}
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		LoaderManager loaderManager;
        loaderManager = getActivity().getSupportLoaderManager();
		// Both loaders are destroyed on every pause. initLoader runs only in onCreate and
		// onLoadFinished, so resuming does not reload the form.
		loaderManager.destroyLoader(13);
		loaderManager = getActivity().getSupportLoaderManager();
		loaderManager.destroyLoader(14);
		if (handler != null) {
			handler.onPause();
		}
	}

	/**
	 * Puts nothing into the bundle. Mode and row id are kept in static fields, which onCreate
	 * leaves unchanged when a saved state is present.
	 */
	@Override
	public void onSaveInstanceState(Bundle outSave) {
	}	

}
