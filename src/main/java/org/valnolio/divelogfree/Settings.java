/*
 * Shows the dive log's settings row as tappable text views and writes each change straight back
 * through the settings content provider. onCreate finds the views, loads the label arrays, starts
 * a cursor loader and sets up an ad banner chosen by the build flag. onLoadFinished fills the
 * views and the index fields from the first row. A tap in onClick opens a numeric or radio dialog
 * fragment tagged with a column name. That dialog's finish callback updates the view and calls
 * updateData, which writes one column to the row whose id the loader last read.
 */
package org.valnolio.divelogfree;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.AlertRadioDialog;
import org.valnolio.library.Messages;

/**
 * The activity implements the click, loader and both dialog callback interfaces itself, so each
 * view, the loader and each dialog report back to this one object.
 */
public class Settings extends FragmentActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, AlertNumberDialog.AlertNumberListener, AlertRadioDialog.AlertRadioListener {
	public static final String activityId = "ActId";
	public static final String TAG = "Settings";
	/**
	 * Field selectors for updateData; each maps to one settings column. ID_CUMDIVETIME is only
	 * written as a side effect of saving the time offset, and ID_DATEFMT only from the radio
	 * callback.
	 */
	private static final int ID_DIVEOFFSET = 1, ID_TIMEOFFSET = 2, ID_DEPTH = 3, ID_PRESSURE = 4, ID_TEMPERATURE = 5, 
			ID_VOLUME = 6, ID_WEIGHT = 7, ID_USECOMP = 8, ID_SORTBY = 9, ID_CYLTYPE = 10, ID_CUMDIVETIME = 11, 
			ID_CYLSIZE = 12, ID_DFLTAIR = 13, ID_DATEFMT = 14;
	/**
	 * Static, so it is shared by every instance and keeps the last loaded row id. updateData
	 * appends it to the settings URI; before any load it holds its class default of 0.
	 */
	private static long lRowId;
	/**
	 * Display labels from string-array resources; a list setting's stored integer is an index into
	 * its array, so reordering a resource changes what the stored values mean.
	 */
	private String[] gaDepth, gaPressure, gaTemp, gaVol, gaWeight, gaYesNo, gaSortBy, gaCylType, gaDfltAir, gaDateFmt;
	/**
	 * Total dive time as loaded, or the unknown-time placeholder when null; it decides whether a
	 * new time offset also seeds CumDiveTime. Only onLoadFinished assigns it.
	 */
	private String gsCumDiveTime;
	/**
	 * Current index per list setting, kept in range by onLoadFinished and passed to the radio
	 * dialogs as the preselected item; the radio callbacks do not change them.
	 */
	private int iDepthIdx,iPressureIdx,iTempIdx,iVolumeIdx,iWeightIdx, iUseCompIdx,
			iSortByIdx,iCylTypeIdx, iDfltAirIdx, iDateFmtIdx;
	private TextView tvDepth, tvPressure, tvTemp, tvVolume, tvWeight, tvUseComp, tvSortBy, tvCylType, tvCylSize, tvDfltAir,
		tvDateFmt, tvTime, tvDives, tvCylinderUom;
	private AdLayout azAdView;
	private MMAdView mmAdView;
	/**
	 * Only created in the non-1 build branch and stays null otherwise, which is why onResume and
	 * onPause check it.
	 */
	private RefreshHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Build flag 1 picks the layout with the AdLayout banner; any other value uses the
		// MMAdView layout plus a RefreshHandler driven by onResume and onPause.
		if (DiveLogApp.COMPILE_TYPE == 1) {
			setContentView(R.layout.settings_amazon);

			azAdView = (AdLayout) findViewById(R.id.setAdView);
			AdTargetingOptions adOptions = new AdTargetingOptions();
			azAdView.loadAd(adOptions);
		} else {
			setContentView(R.layout.settings);

			MMSDK.setLogLevel(Log.DEBUG);
			mmAdView = (MMAdView) findViewById(R.id.setAdView);
			mmAdView.setListener(new mmAdListener());
			mmAdView.getAd();

			handler = new RefreshHandler(mmAdView);
		}
		
		tvDives = (TextView) findViewById(R.id.setNoDives);
		tvDives.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.setTimeOffset);
		tvTime.setOnClickListener(this);
		tvDepth = (TextView) findViewById(R.id.setDepth);
		tvDepth.setOnClickListener(this);
		gaDepth = getResources().getStringArray(R.array.arrDepth);

		tvTemp = (TextView) findViewById(R.id.setTemp);
		tvTemp.setOnClickListener(this);
		gaTemp = getResources().getStringArray(R.array.arrTemp);
		
		tvWeight = (TextView) findViewById(R.id.setWeight);
		tvWeight.setOnClickListener(this);
		gaWeight = getResources().getStringArray(R.array.arrWeight);
		
		tvPressure = (TextView) findViewById(R.id.setPressure);
		tvPressure.setOnClickListener(this);
		gaPressure = getResources().getStringArray(R.array.arrPressure);
		
		tvVolume = (TextView) findViewById(R.id.setVolume);
		tvVolume.setOnClickListener(this);
		gaVol = getResources().getStringArray(R.array.arrVolume);
		
		tvUseComp = (TextView) findViewById(R.id.setUseComputer);
		tvUseComp.setOnClickListener(this);
		gaYesNo = getResources().getStringArray(R.array.arrYesNo);
		
		tvSortBy = (TextView) findViewById(R.id.setSortBy);
		tvSortBy.setOnClickListener(this);
		gaSortBy = getResources().getStringArray(R.array.arrSort);
		
		tvCylType = (TextView) findViewById(R.id.setCylType);
		tvCylType.setOnClickListener(this);
		gaCylType = getResources().getStringArray(R.array.arrCylType);

		tvCylSize = (TextView) findViewById(R.id.setCylSize);
		tvCylSize.setOnClickListener(this);
		tvCylinderUom = (TextView) findViewById(R.id.setCylUom);

		tvDfltAir = (TextView) findViewById(R.id.setDfltAir);
		tvDfltAir.setOnClickListener(this);
		gaDfltAir = getResources().getStringArray(R.array.arrAirType);

		tvDateFmt = (TextView) findViewById(R.id.setDateFormat);
		tvDateFmt.setOnClickListener(this);
		gaDateFmt = getResources().getStringArray(R.array.arrDateFmt);

		// Results arrive later in onLoadFinished, so until then the views show their layout
		// defaults and the index fields are 0.
		getSupportLoaderManager().initLoader(5, null, this);

		// One-time hint: the flag is set and committed right after the alert is shown, so the
		// offsets explanation appears only on the first visit.
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Settings.this);
		Boolean settingsScreenShown = mPrefs.getBoolean("settingsScreenShown", false);
		if (!settingsScreenShown) {
			String sTitle = getResources().getString(R.string.strOffsets);
			String sText = getResources().getString(R.string.strOffsetDetails);
			Messages.alert(this,sTitle, sText);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("settingsScreenShown", true); 
			editor.commit();
		 }

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Sixteen columns that onLoadFinished reads by name; a name dropped here makes
		// getColumnIndex return -1 there.
		String[] projection = { "_id",
				"CumDiveTime", "DfltCylType", 
				"DepthUnit",
				"DefaultSort", "DiveOffset", 
				"PressureUnit", "TempUnit", 
				"TimeOffset", "UseComputer", 
				"VolumeUnit", "WeightUnit", 
				"LastDiveNo",
				"DfltCylSize", "DfltAirType",
				"DateFormat" };
		// No selection and no sort order: every settings row comes back, and onLoadFinished uses
		// only the first.
		return new CursorLoader(this,
				DbProvider.SETTINGS_CONTENT_URI, projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int iLastDiveNo;
		// A null or empty cursor leaves every view and field untouched.
		if (data != null && data.getCount() > 0) {
			data.moveToFirst();
			
			if (data.isNull(data.getColumnIndex("_id"))){
				lRowId = 0;
			} else {
				lRowId = data.getLong(data
						.getColumnIndex("_id"));
			}
			// A null total falls back to the unknown-time placeholder, which onAlertNumberFinish
			// compares with "00:00".
			if (data.isNull(data.getColumnIndex("CumDiveTime"))){
				gsCumDiveTime = getResources().getString(R.string.sUnknownTime);
			} else {
				gsCumDiveTime = data
						.getString(data.getColumnIndex("CumDiveTime"));
			}
			if (data.isNull(data.getColumnIndex("LastDiveNo"))){
				iLastDiveNo = 0;
			} else {
				iLastDiveNo = data
						.getInt(data.getColumnIndex("LastDiveNo"));
			}
			// DiveOffset is displayed as its stored string but also read as an int for the lock
			// check below; null counts as 0.
			int iDiveOffset;							
			if (data.isNull(data.getColumnIndex("DiveOffset"))){
				iDiveOffset = 0;
				tvDives.setText(getResources().getString(R.string.sUnknownInteger));
			} else {
				iDiveOffset = data.getInt(data
						.getColumnIndex("DiveOffset"));
				tvDives.setText(data
						.getString(data.getColumnIndex("DiveOffset")));	
			}
			if (data.isNull(data.getColumnIndex("TimeOffset"))){
				tvTime.setText(getResources().getString(R.string.sUnknownTime));
			} else {
				tvTime
						.setText(data
								.getString(data
										.getColumnIndex("TimeOffset")));
			}
			// Offsets can no longer be edited once dives have been logged past them
			if (iLastDiveNo > iDiveOffset){
				// Example: offset 25 with last dive 27 locks both views. Saving an offset writes
				// LastDiveNo too, so offset 30 with last dive 30 stays editable because 30 > 30 is
				// false. Nothing in this activity makes the views clickable again.
				tvDives.setTextAppearance(this, R.style.NormalText);
				tvDives.setClickable(false);
				tvTime.setTextAppearance(this, R.style.NormalText);
				tvTime.setClickable(false);
			}
			if (data.isNull(data.getColumnIndex("UseComputer"))){
				iUseCompIdx = 0;
			} else {
			  iUseCompIdx = data.getInt(data
						.getColumnIndex("UseComputer"));
			}
			// A negative or too-large stored index falls back to the first label; for example, a
			// stored 5 against a three-item array shows item 0. The same clamp repeats for every
			// list setting below.
			if (iUseCompIdx < 0 || iUseCompIdx > gaYesNo.length - 1) {
				iUseCompIdx = 0;
			}
			tvUseComp.setText(gaYesNo[iUseCompIdx]);

			if (data.isNull(data.getColumnIndex("DefaultSort"))){
				iSortByIdx = 0;
			} else {
				iSortByIdx = data.getInt(data
					.getColumnIndex("DefaultSort"));
			}
			if (iSortByIdx < 0 || iSortByIdx > gaSortBy.length - 1) {
				iSortByIdx = 0;
			}
			tvSortBy.setText(gaSortBy[iSortByIdx]);
			
			if (data.isNull(data.getColumnIndex("DepthUnit"))){
				iDepthIdx = 0;
			} else {
				iDepthIdx = data.getInt(data
					.getColumnIndex("DepthUnit"));
			}
			if (iDepthIdx < 0 || iDepthIdx > gaDepth.length - 1) {
				iDepthIdx = 0;
			}
			tvDepth.setText(gaDepth[iDepthIdx]);

			if (data.isNull(data.getColumnIndex("PressureUnit"))){
				iPressureIdx = 0;
			} else {
				iPressureIdx = data.getInt(data
					.getColumnIndex("PressureUnit"));
			}
			if (iPressureIdx < 0 || iPressureIdx > gaPressure.length - 1) {
				iPressureIdx = 0;
			}
			tvPressure.setText(gaPressure[iPressureIdx]);

			if (data.isNull(data.getColumnIndex("TempUnit"))){
				iTempIdx = 0;
			} else {
				iTempIdx = data.getInt(data
					.getColumnIndex("TempUnit"));
			}
			if (iTempIdx < 0 || iTempIdx > gaTemp.length - 1) {
				iTempIdx = 0;
			}
			tvTemp.setText(gaTemp[iTempIdx]);

			if (data.isNull(data.getColumnIndex("VolumeUnit"))){
				iVolumeIdx = 0;
			} else {
				iVolumeIdx = data
					.getInt(data
							.getColumnIndex("VolumeUnit"));
			}
			if (iVolumeIdx < 0 || iVolumeIdx > gaVol.length - 1) {
				iVolumeIdx = 0;
			}
			tvVolume.setText(gaVol[iVolumeIdx]);
			// The cylinder size unit label always mirrors the volume unit.
			tvCylinderUom.setText(gaVol[iVolumeIdx]);
			
			if (data.isNull(data.getColumnIndex("WeightUnit"))){
				iWeightIdx = 0;
			} else {
				iWeightIdx = data.getInt(data
					.getColumnIndex("WeightUnit"));
			}
			if (iWeightIdx < 0 || iWeightIdx > gaWeight.length - 1) {
				iWeightIdx = 0;
			}
			tvWeight.setText(gaWeight[iWeightIdx]);

			if (data.isNull(data.getColumnIndex("DfltCylType"))){
				iCylTypeIdx = 0;
			} else {
				iCylTypeIdx = data
					.getInt(data
							.getColumnIndex("DfltCylType"));
			}
			if (iCylTypeIdx < 0 || iCylTypeIdx > gaCylType.length - 1) {
				iCylTypeIdx = 0;
			}
			tvCylType.setText(gaCylType[iCylTypeIdx]);

			if (data.isNull(data.getColumnIndex("DfltCylSize"))){
				tvCylSize.setText("");
			} else {
				tvCylSize.setText(data.getString(data
					.getColumnIndex("DfltCylSize")));
			}
			// A null, empty or blank size shows the unknown-integer placeholder instead of an
			// empty view.
			if (tvCylSize.getText().toString().trim().length() < 1) {
				tvCylSize.setText(getResources().getString(
						R.string.sUnknownInteger));
			}
			
			if (data.isNull(data.getColumnIndex("DfltAirType"))){
				iDfltAirIdx = 0;
			} else {
				iDfltAirIdx = data
					.getInt(data
							.getColumnIndex("DfltAirType"));
			}
			if (iDfltAirIdx < 0 || iDfltAirIdx > gaDfltAir.length - 1) {
				iDfltAirIdx = 0;
			}
			tvDfltAir.setText(gaDfltAir[iDfltAirIdx]);

			if (data.isNull(data.getColumnIndex("DateFormat"))){
				iDateFmtIdx = 0;
			} else {
				iDateFmtIdx = data
					.getInt(data
							.getColumnIndex("DateFormat"));
			}
			if (iDateFmtIdx < 0 || iDateFmtIdx > gaDateFmt.length - 1) {
				iDateFmtIdx = 0;
			}
			tvDateFmt.setText(gaDateFmt[iDateFmtIdx]);

		}
	}

	/**
	 * The cursor is not kept anywhere, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Each tappable view builds an argument bundle and opens a dialog whose tag is a settings
	 * column name; that tag is how the finish callbacks route the result.
	 */
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.setNoDives:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strNoDives));
			// Dive offset: up to four whole digits, no decimals, no separator and no negatives.
			bundle.putInt("WholeNo", 4);
			bundle.putInt("DlgDecimals", 0);
			bundle.putString("DlgSeperator", "");
			bundle.putBoolean("DlgNegativeFlag", false);
			// When the view shows the placeholder, that same placeholder text is passed, so the
			// dialog always starts from what is displayed.
			if (tvDives.getText().toString().compareTo(getResources().getString(R.string.sUnknownInteger)) == 0){
				bundle.putString("DlgValue", getResources().getString(R.string.sUnknownInteger));							
			} else {
				bundle.putString("DlgValue", tvDives.getText().toString());
			}
			showNumberDialog("DiveOffset", bundle);
			break;

		case R.id.setTimeOffset:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strTimeOffset));
			// Time offset: three whole digits and two decimals joined by ':'.
			bundle.putInt("WholeNo", 3);
			bundle.putInt("DlgDecimals", 2);
			bundle.putString("DlgSeperator", ":");
			bundle.putBoolean("DlgNegativeFlag", false);
			if (tvTime.getText().toString().compareTo(getResources().getString(R.string.sUnknownTime)) == 0){
				bundle.putString("DlgValue", getResources().getString(R.string.sUnknownTime));							
			} else {
				bundle.putString("DlgValue", tvTime.getText().toString());
			}
			showNumberDialog("TimeOffset", bundle);
			break;
			
		case R.id.setDepth:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strDepth));
			// Radio dialogs get the label array and the current index, which is the loaded one and
			// not any choice made since the last load.
			bundle.putStringArray("DlgItems", gaDepth);
			bundle.putInt("DlgArrIdx", iDepthIdx);
			showRadioDialog("DepthUnit", bundle);
			break;
			
		case R.id.setPressure:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strPressure));
			bundle.putStringArray("DlgItems", gaPressure);
			bundle.putInt("DlgArrIdx", iPressureIdx);
			showRadioDialog("PressureUnit", bundle);
			break;
			
		case R.id.setTemp:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strTemp));
			bundle.putStringArray("DlgItems", gaTemp);
			bundle.putInt("DlgArrIdx", iTempIdx);
			showRadioDialog("TempUnit", bundle);
			break;
			
		case R.id.setVolume:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strVolume));
			bundle.putStringArray("DlgItems", gaVol);
			bundle.putInt("DlgArrIdx", iVolumeIdx);
			showRadioDialog("VolumeUnit", bundle);
			break;
			
		case R.id.setWeight:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strWeight));
			bundle.putStringArray("DlgItems", gaWeight);
			bundle.putInt("DlgArrIdx", iWeightIdx);
			showRadioDialog("WeightUnit", bundle);
			break;
			
		case R.id.setSortBy:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strSortBy));
			bundle.putStringArray("DlgItems", gaSortBy);
			bundle.putInt("DlgArrIdx", iSortByIdx);
			showRadioDialog("DefaultSort", bundle);
			break;
			
		case R.id.setUseComputer:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strUseComputer));
			bundle.putStringArray("DlgItems", gaYesNo);
			bundle.putInt("DlgArrIdx", iUseCompIdx);
			showRadioDialog("UseComputer",bundle);
			break;
			
		case R.id.setCylType:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strCylinderType));
			bundle.putStringArray("DlgItems", gaCylType);
			bundle.putInt("DlgArrIdx", iCylTypeIdx);
			showRadioDialog("DfltCylType", bundle);
			break;
			
		case R.id.setCylSize:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.strCylinder));
			// iVolumeIdx, set only by onLoadFinished, picks the format. Index 1 allows three whole
			// digits plus two decimals, with '#' standing in for the point, so a shown "12.50"
			// reaches the dialog as "12#50". Any other unit allows two whole digits only.
			if (iVolumeIdx == 1){
				bundle.putInt("WholeNo", 3);
				bundle.putInt("DlgDecimals", 2);
				bundle.putString("DlgSeperator", "#");
				bundle.putString("DlgValue", tvCylSize.getText().toString().replace(".", "#"));
			} else {
				bundle.putInt("WholeNo", 2);
				bundle.putInt("DlgDecimals", 0);
				bundle.putString("DlgSeperator", "");
				bundle.putString("DlgValue", tvCylSize.getText().toString());
			}
			bundle.putBoolean("DlgNegativeFlag", false);
			showNumberDialog("DfltCylSize", bundle);
			break;
		case R.id.setDfltAir:
			bundle.clear();
			bundle.putString("DlgTitle", getResources().getString(R.string.sDefaultAir));
			bundle.putStringArray("DlgItems", gaDfltAir);
			bundle.putInt("DlgArrIdx", iDfltAirIdx);
			showRadioDialog("DfltAirType", bundle);
			break;
		case R.id.setDateFormat:
			// Date format opens the unavailable-option prompt instead of a radio dialog.
			showOptionUnavailable();
			break;
		}
	}
	/**
	 * Non-cancelable yes/no prompt. Yes opens a store listing through ACTION_VIEW and then closes
	 * the dialog; the listing is chosen by the same build flag as the ads.
	 */
	public void showOptionUnavailable(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.strUnlicensedDialogTitle);
		builder.setMessage(R.string.strOptionUnavailable);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.strYes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				if (DiveLogApp.COMPILE_TYPE == 1) {
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
				} else {
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
				}
				startActivity(i);
				dialog.cancel();			
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.strNo),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();			
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
}
	   /**
	    * The tag given to show comes back as the first argument of onAlertRadioFinish.
	    */
	   private void showRadioDialog(String tag, Bundle bundle) {
	        FragmentManager fm = getSupportFragmentManager();
	        AlertRadioDialog dlg = new AlertRadioDialog();
			dlg.setArguments(bundle);
			dlg.show(fm, tag);
	    }
	@Override
	public void onAlertRadioFinish(String tag, int pos) {
		if (tag.equals("DepthUnit")) {
			tvDepth.setText(gaDepth[pos]);
			updateData(String.valueOf(pos), ID_DEPTH);
		} else if (tag.equals("TempUnit")) {
			tvTemp.setText(gaTemp[pos]);
			updateData(String.valueOf(pos), ID_TEMPERATURE);
		} else if (tag.equals("WeightUnit")) {
			tvWeight.setText(gaWeight[pos]);
			updateData(String.valueOf(pos), ID_WEIGHT);
		} else if (tag.equals("PressureUnit")) {
			tvPressure.setText(gaPressure[pos]);
			updateData(String.valueOf(pos), ID_PRESSURE);
		} else if (tag.equals("VolumeUnit")) {
			tvVolume.setText(gaVol[pos]);
			// The cylinder size unit label follows the new volume unit at once, but iVolumeIdx,
			// which sets the cylinder size format, changes only when onLoadFinished runs again.
			tvCylinderUom.setText(gaVol[pos]);
			updateData(String.valueOf(pos), ID_VOLUME);
		} else if (tag.equals("UseComputer")) {
			tvUseComp.setText(gaYesNo[pos]);
			updateData(String.valueOf(pos), ID_USECOMP);
		} else if (tag.equals("DefaultSort")) {
			tvSortBy.setText(gaSortBy[pos]);
			updateData(String.valueOf(pos), ID_SORTBY);
		} else if (tag.equals("DfltCylType")) {
			tvCylType.setText(gaCylType[pos]);
			updateData(String.valueOf(pos), ID_CYLTYPE);
		} else if (tag.equals("DfltAirType")) {
			tvDfltAir.setText(gaDfltAir[pos]);
			updateData(String.valueOf(pos), ID_DFLTAIR);
		} else if (tag.equals("DateFormat")) {
			tvDateFmt.setText(gaDateFmt[pos]);
			updateData(String.valueOf(pos), ID_DATEFMT);
		}
	}
	/**
	 * Same pattern as showRadioDialog; the tag returns in onAlertNumberFinish.
	 */
	private void showNumberDialog(String tag, Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		AlertNumberDialog dlg = new AlertNumberDialog();
		dlg.setArguments(bundle);
		dlg.show(fm, tag);
	}
	@Override
	public void onAlertNumberFinish(String tag, String inputText) {
		if (tag.equals("DiveOffset")) {
			updateData(inputText, ID_DIVEOFFSET);
			tvDives.setText(inputText);
			if (tvDives.getText().toString().trim().length() < 1) {
				tvDives.setText(getResources().getString(R.string.sUnknownInteger));
			}
		} else if (tag.equals("TimeOffset")) {
			updateData(inputText, ID_TIMEOFFSET);
			tvTime.setText(inputText);
			if (tvTime.getText().toString().trim().length() < 1) {
				tvTime.setText(getResources().getString(R.string.sUnknownTime));
			}
			// While the total is "00:00" or empty, a time offset is also written as the total dive
			// time, so the total starts from the offset.
			if (gsCumDiveTime.equals("00:00") || gsCumDiveTime.length() == 0){
	   			updateData(inputText, ID_CUMDIVETIME);
			}
		} else if (tag.equals("DfltCylSize")) {
			updateData(inputText, ID_CYLSIZE);
			tvCylSize.setText(inputText);
			if (tvCylSize.getText().toString().trim().length() < 1) {
				tvCylSize.setText(getResources().getString(R.string.sUnknownInteger));
		    }	
		}		

	}

   /**
    * Shows a saving toast, then writes the one column chosen by iField to the row at the settings
    * URI plus "/" plus lRowId. An iField that matches no case still reaches the update call, with
    * empty values.
    */
   public void updateData(String strData, int iField){
    	
    	ContentValues cv = new ContentValues();
    	Messages.shortToast(this,	getResources().getString(R.string.sSavingData));
        // Example: with lRowId 1, the update targets the settings content URI followed by "/1".
        Uri updUri = Uri.parse(DbProvider.SETTINGS_CONTENT_URI + "/" + lRowId);
        switch (iField){
        case ID_DIVEOFFSET:
			cv.put("DiveOffset", strData);	
			// Only editable before any dive is logged past it: new dives are numbered after it.
			cv.put("LastDiveNo", strData);
			break;
        case ID_TIMEOFFSET:
			cv.put("TimeOffset", strData);
			break;
        case ID_DEPTH:
			cv.put("DepthUnit", strData);
			break;
        case ID_PRESSURE:
			cv.put("PressureUnit", strData);	
			break;
        case ID_TEMPERATURE:
			cv.put("TempUnit", strData);
			break;
        case ID_VOLUME:
			cv.put("VolumeUnit", strData);	
			break;
        case ID_WEIGHT:
			cv.put("WeightUnit", strData);
			break;
        case ID_USECOMP:
			// List settings chosen in radio dialogs are converted back to integers here, while the
			// unit columns above are put as strings.
			cv.put("UseComputer", Integer.valueOf(strData));	
			break;
        case ID_SORTBY:
			cv.put("DefaultSort", Integer.valueOf(strData));
			break;
        case ID_CYLTYPE:
			cv.put("DfltCylType", Integer.valueOf(strData));	
			break;
        case ID_CUMDIVETIME:
			cv.put("CumDiveTime", strData);	
			break;
        case ID_CYLSIZE:
    		// Undoes the '#' substitution that onClick makes for volume index 1.
    		if (iVolumeIdx == 1){
    			strData = strData.replace("#", ".");
    		}
			// strip leading zeros, keeping a lone zero
			strData = strData.replaceFirst("^0+(?!$)", "");
			cv.put("DfltCylSize", strData);	
			break;
        case ID_DFLTAIR:
			cv.put("DfltAirType", Integer.valueOf(strData));	
			break;
        case ID_DATEFMT:
			cv.put("DateFormat", Integer.valueOf(strData));	
			break;
        }	
        // The count of changed rows is ignored; the callers update the views themselves.
        getContentResolver().update(updUri, cv, null, null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// The menu resource follows the same build flag as the layout.
		if (DiveLogApp.COMPILE_TYPE == 1) {
			inflater.inflate(R.menu.helpmenu_amazon, menu);
		} else {
			inflater.inflate(R.menu.helpmenu, menu);
		}
		return true;
	}

	/**
	 * Returns true only for help and info; the buy item opens the store listing but leaves the
	 * return value false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle;
		boolean bOk = false;
		bundle = new Bundle();

		switch (item.getItemId()) {
		case R.id.help:
			// Tells HelpTabFrag which help page to open first.
			bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.SETTINGS_IDX);
			Intent i = new Intent(this, HelpTabFrag.class);
			i.putExtras(bundle);
			startActivity(i);
			bOk = true;
			break;
		case R.id.info:
			i = new Intent(this, Info.class);
			startActivity(i);
			bOk = true;
			break;
		case R.id.buy:
			i = new Intent(Intent.ACTION_VIEW);
			if (DiveLogApp.COMPILE_TYPE == 1) {
				i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
			} else {
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
			}
			startActivity(i);
			break;
		}
		return bOk;
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the ad refresh handler only in the build that created one.
        if (handler != null) {
            handler.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause();
        }
    }
}
