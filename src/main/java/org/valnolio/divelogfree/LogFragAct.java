/*
 * Hosts the logbook screens and passes dialog results into the edit fragment. onCreate reads a
 * mode and a row id from the intent extras. On a fresh start it adds LogListFrag for LIST_LOG,
 * puts LogEditFrag with those values for ADD_LOG, EDIT_LOG and COPY_LOG, or hands VIEW_LOG to
 * LogTabFrag. LogEditFrag calls onDateButtonClicked and onTimeButtonClicked, which open dialogs
 * whose listeners call updateDate or updateTime. The number and radio dialogs report through
 * onAlertNumberFinish and onAlertRadioFinish, which call updateData. Each result path looks up
 * LogEditFrag by EDIT_TAG and does nothing when it is absent.
 */
package org.valnolio.divelogfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Calendar;

import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.AlertRadioDialog;
import org.valnolio.library.DateDialogFragment;
import org.valnolio.library.TimeDialogFragment;

public class LogFragAct extends FragmentActivity 
implements AlertRadioDialog.AlertRadioListener, 
AlertNumberDialog.AlertNumberListener,
LogEditFrag.TimeButtonListener, LogEditFrag.DateButtonListener {

	public static final String TAG = "LogFragAct";
	/**
	 * Extra key for the mode, one of the *_LOG constants; the row id travels under "_id".
	 */
	public static final String LOG_ACTID = "LogActId";
	public static final String DATE_TAG = "DateDlg";
	public static final String TIME_TAG = "TimeDlg";
	public static final String LIST_TAG = "LogListFrag";
	public static final String EDIT_TAG = "LogEditFrag";
	/**
	 * Modes that onCreate switches on; a value outside 0..4 commits an empty transaction and
	 * leaves the container empty.
	 */
	public static final int LIST_LOG = 0;
	public static final int ADD_LOG = 1;
	public static final int EDIT_LOG = 2;
	public static final int VIEW_LOG = 3;
	public static final int COPY_LOG = 4;
	/**
	 * Static fields, so an intent without extras reuses the mode and row id of the previous
	 * instance, or LIST_LOG and 0 at first.
	 */
	private static long glRowId;
	private static int giActivity = LIST_LOG;;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			giActivity = extras.getInt(LOG_ACTID, LIST_LOG);
			glRowId = extras.getLong("_id", 0);
		}
		setContentView(R.layout.logfragact);
		// On recreation the fragment manager restores the fragments itself, so adding them again
		// here would make duplicates.
		if (bundle == null) {
			// The same bundle gives mode and row id to LogEditFrag as arguments or to LogTabFrag
			// as extras.
			Bundle bAppInfo = new Bundle();
			bAppInfo.putInt(LOG_ACTID, giActivity);
			bAppInfo.putLong("_id", glRowId);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (giActivity == LIST_LOG) {
				transaction.add(R.id.logbookfrag, new LogListFrag(), LIST_TAG);
			}
			else if (giActivity == VIEW_LOG) {
				// View mode hands off to LogTabFrag as its own activity and closes, so back does
				// not return to an empty screen. The transaction below is then committed empty.
				Intent i = new Intent();
				i.setClass(this, LogTabFrag.class);
				i.putExtras(bAppInfo);
				this.startActivity(i);
				finish();
			}
			else if (giActivity == ADD_LOG || giActivity == EDIT_LOG || giActivity == COPY_LOG) {
				LogEditFrag editFrag = new LogEditFrag();
				editFrag.setArguments(bAppInfo);
				// On a fresh start the container is empty, so replace works here like add.
				transaction.replace(R.id.logbookfrag, editFrag, EDIT_TAG);
			}
			transaction.commit();
		}
	}

	// passes the entered number to the matching field position of the edit fragment
	@Override
	public void onAlertNumberFinish(String tag, String rtn) {
		FragmentManager fm = getSupportFragmentManager();
		// f can be null; each branch below checks the lookup again before using it. Example: tag
		// "maxdepth" with rtn "18" calls updateData(MAX_DEPTH, "18").
		LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);

		// Tags match case-insensitively, and an unknown tag does nothing. Each tag is passed on
		// with the LogEditFrag field constant that LogEditFrag.updateData switches on.
		if (tag.equalsIgnoreCase("DiveNo")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.DIVE_NUMBER, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("SurfaceTemp")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.SURFACE_TEMP, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("WaterTemp")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.WATER_TEMP, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("Visibility")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.VISIBILITY, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("MaxDepth")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.MAX_DEPTH, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("Cylinder")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.CYL_SIZE, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("Weight")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.DIVE_WEIGHT, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("StartPressure")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.START_PRESSURE, rtn);
			}            	
		}
		if (tag.equalsIgnoreCase("EndPressure")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				f.updateData(LogEditFrag.END_PRESSURE, rtn);
			}            	
		}
	}

	@Override
	public void onDateButtonClicked(Calendar cal, final int id) {
		// Only DIVE_DATE builds a titled dialog seeded with cal.
		DateDialogFragment ddf = new DateDialogFragment();
		switch (id) {
		case LogEditFrag.DIVE_DATE:
			ddf = DateDialogFragment.newInstance(this, R.string.strDiveDate, cal);
			break;
		}
		// The final id is captured so the chosen date goes back to the same field. The edit
		// fragment is looked up when the date is set, so the result reaches the edit fragment
		// current at that moment.
		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar cal) {
				FragmentManager fm = getSupportFragmentManager();
				if (fm.findFragmentByTag(EDIT_TAG) != null) {
					LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
					f.updateDate(cal, id);
				}
			}
		});
		// DATE_TAG names the dialog in the fragment manager.
		ddf.show(getSupportFragmentManager(), DATE_TAG);
	}

	@Override
	public void onTimeButtonClicked(Calendar cal, final int id) {
		// SURF_INT and DIVE_DURATION pass true and TIME_IN passes false. Any other id keeps the
		// default-constructed dialog.
		TimeDialogFragment tdf = new TimeDialogFragment();
		switch (id) {
		case LogEditFrag.SURF_INT:
			tdf = TimeDialogFragment.newInstance(this, R.string.strSurfaceTime, cal, true);
			break;
		case LogEditFrag.TIME_IN:
			tdf = TimeDialogFragment.newInstance(this, R.string.strTimeIn, cal, false);
			break;
		case LogEditFrag.DIVE_DURATION:
			tdf = TimeDialogFragment.newInstance(this, R.string.strDiveTime, cal, true);
			break;
		}
		// As with dates, the captured id sends the result to the field that asked for it. The
		// fragment is looked up only when the time is set.
		tdf.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
			@Override
			public void timeDialogFragmentTimeSet(Calendar cal) {
				FragmentManager fm = getSupportFragmentManager();
				if (fm.findFragmentByTag(EDIT_TAG) != null) {
					LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
					f.updateTime(cal, id);
				}
			}
		});
		// TIME_TAG names the dialog in the fragment manager.
		tdf.show(getSupportFragmentManager(), TIME_TAG);
	}

	// passes the selected item to the matching field position of the edit fragment
	@Override
	public void onAlertRadioFinish(String tag, int pos) {
		// The else-if chain stops at the first tag that matches, ignoring case. The position is
		// passed as a string because updateData takes strings. Example: "NightDive" with pos 1
		// calls updateData(NIGHT_DIVE, "1").
		FragmentManager fm = getSupportFragmentManager();

		if (tag.equalsIgnoreCase("EntryType")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.ENTRY_TYPE, String.valueOf(pos));
			}
		}
		else if (tag.equalsIgnoreCase("WaterType")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.WATER_TYPE, String.valueOf(pos));
			}
		}
		else if (tag.equalsIgnoreCase("NightDive")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.NIGHT_DIVE, String.valueOf(pos));
			}
		}
		else if (tag.equalsIgnoreCase("DriftDive")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.DRIFT_DIVE, String.valueOf(pos));
			}
		}
		else if (tag.equalsIgnoreCase("CurrDir")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.CURR_DIR, String.valueOf(pos));
			}
		}
		else if (tag.equalsIgnoreCase("Computer")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.USE_COMPUTER, String.valueOf(pos));
			}            	
		}
		else if (tag.equalsIgnoreCase("LastPG")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.LAST_PG, String.valueOf(pos));
			}            	
		}
		else if (tag.equalsIgnoreCase("StartPG")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.START_PG, String.valueOf(pos));
			}            	
		}
		else if (tag.equalsIgnoreCase("EndPG")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.END_PG, String.valueOf(pos));
			}            	
		}
		else if (tag.equalsIgnoreCase("CylType")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.CYL_TYPE, String.valueOf(pos));
			}            	
		}
		else if (tag.equalsIgnoreCase("Gas")) {
			if (fm.findFragmentByTag(EDIT_TAG) != null) {
				LogEditFrag f = (LogEditFrag) fm.findFragmentByTag(EDIT_TAG);
				f.updateData(LogEditFrag.DIVE_GAS, String.valueOf(pos));
			}            	
		}
	}

	/**
	 * Only the superclass state is saved; mode and row id live in the static fields, not in
	 * outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
