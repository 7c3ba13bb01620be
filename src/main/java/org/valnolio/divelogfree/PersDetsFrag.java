/*
 * Shows and edits one row of personal and emergency details (diver name, emergency contact,
 * doctor, insurer, policy number, medical history, medication, allergies and blood group) kept in
 * the settings table of the app's content provider. A CursorLoader reads the table, and the first
 * row is copied into text views, with blank values replaced by placeholder strings. Short taps
 * open an edit or radio dialog seeded from the shown text, and the dialog callbacks save the value
 * through updateData and then refresh the view. Long taps on name fields launch the system contact
 * picker, whose result is saved the same way. The small icons look up and open the contact whose
 * display name matches the shown text. Every write targets the row id that onLoadFinished stored,
 * so edits depend on a load having finished first.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.AlertRadioDialog;
import org.valnolio.library.Messages;

public class PersDetsFrag extends Fragment implements View.OnClickListener, View.OnLongClickListener, LoaderManager.LoaderCallbacks<Cursor>, AlertEditDialog.AlertEditListener {

	private TextView tvName;
	private TextView tvInsurer;
	private TextView tvHistory;
	private TextView tvAllergies;
	private TextView tvMedication;
	private TextView tvBloodGroup;
	private TextView tvContact;
	private TextView tvDr;
	private TextView tvPolicy;
	private ImageView imgName;
	private ImageView imgContact;
	private ImageView imgInsurer;
	private ImageView imgDr;
	/**
	 * Row id of the settings row, read from the loader cursor and appended to the provider URI in
	 * updateData. Being static, it is shared by all instances of this fragment and survives their
	 * recreation. It stays 0 until a load sets it.
	 */
	private static long lRowId;
	/**
	 * Index into gaBloodGroup of the blood group on screen. It is reset to 0 when the stored value
	 * is out of range, and it is passed to the radio dialog as the preselected item.
	 */
	private int giBloodIdx;
	/**
	 * These field codes select the column in updateData. They are also the request codes for the
	 * contact picker, so onActivityResult can tell which field a picked contact belongs to.
	 */
	private static final int DIVER_NAME=1;
	private static final int CONTACT_NAME=2;
	private static final int INSURER_NAME=3;
	private static final int POLICY_NO=4;
	private static final int MEDICAL_HISTORY=5;
	private static final int MEDICATION=6;
	private static final int ALLERGIES=7;
	private static final int BLOOD_GROUP=8;
	private static final int DOCTOR=9;
	/**
	 * Only one of azAdView and mmAdView is set, depending on COMPILE_TYPE. The refresh handler is
	 * created only alongside mmAdView, so it stays null in the other variant.
	 */
	private AdLayout azAdView;
	private MMAdView mmAdView;
	private RefreshHandler handler;
	/**
	 * Blood group labels from a string array resource. The BloodGroup column stores an index into
	 * this array, not the label text.
	 */
	private String[] gaBloodGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View v;
		
		// COMPILE_TYPE chooses between two layouts, each holding a different ad view under the
		// same id pdAdView. The ad request starts as soon as the view is inflated.
		if(DiveLogApp.COMPILE_TYPE == 1) {
			v=inflater.inflate(R.layout.persdetsfrag_amazon, null);
			azAdView = (AdLayout) v.findViewById(R.id.pdAdView);
			AdTargetingOptions adOptions = new AdTargetingOptions();
			azAdView.loadAd(adOptions);
		} else {
			v=inflater.inflate(R.layout.persdetsfrag, null);
			MMSDK.setLogLevel(Log.DEBUG);
			mmAdView = (MMAdView) v.findViewById(R.id.pdAdView);
			mmAdView.setListener(new mmAdListener());
			mmAdView.getAd();
			// The handler is given the ad view. Its onResume and onPause are driven from this
			// fragment's own lifecycle methods further down.
			handler = new RefreshHandler(mmAdView);
		}

		// Turn off the cache
		v.setDrawingCacheEnabled(false);
		
		// Name, contact, doctor and insurer take both short taps, which open an edit dialog, and
		// long taps, which open the contact picker. Each icon beside them opens the matching
		// contact. The remaining text views take only short taps.
		tvName=(TextView)v.findViewById(R.id.pdName);
		tvName.setOnClickListener(this);
		tvName.setOnLongClickListener(this);
		imgName=(ImageView)v.findViewById(R.id.pdDiverIcon);
		imgName.setOnClickListener(this);
		tvContact=(TextView)v.findViewById(R.id.pdContact);
		tvContact.setOnClickListener(this);
		tvContact.setOnLongClickListener(this);
		imgContact=(ImageView)v.findViewById(R.id.pdContactIcon);
		imgContact.setOnClickListener(this);
		tvDr=(TextView)v.findViewById(R.id.pdDr);
		tvDr.setOnClickListener(this);
		tvDr.setOnLongClickListener(this);
		imgDr=(ImageView)v.findViewById(R.id.pdDrIcon);
		imgDr.setOnClickListener(this);
		tvInsurer=(TextView)v.findViewById(R.id.pdInsurer);
		tvInsurer.setOnClickListener(this);
		tvInsurer.setOnLongClickListener(this);
		imgInsurer=(ImageView)v.findViewById(R.id.pdInsurerIcon);
		imgInsurer.setOnClickListener(this);
		tvPolicy=(TextView)v.findViewById(R.id.pdPolicyNo);
		tvPolicy.setOnClickListener(this);
		tvHistory=(TextView)v.findViewById(R.id.pdHistory);
		tvHistory.setOnClickListener(this);
		tvMedication=(TextView)v.findViewById(R.id.pdMeds);
		tvMedication.setOnClickListener(this);
		tvAllergies=(TextView)v.findViewById(R.id.pdAllergies);
		tvAllergies.setOnClickListener(this);
		tvBloodGroup=(TextView)v.findViewById(R.id.pdBlood);
		tvBloodGroup.setOnClickListener(this);
		// initLoader is called only in onActivityCreated, which runs after this method, so the
		// array is in place before onLoadFinished indexes into it.
		gaBloodGroup = getResources().getStringArray(R.array.arrBloodGroup);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Retaining the instance keeps this fragment object and its fields across configuration
		// changes. setHasOptionsMenu makes the framework call onCreateOptionsMenu.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);
	    
		// Uses loader id 6 in the activity's loader manager. If a loader with that id already
		// exists, initLoader reuses it and redelivers its last cursor instead of starting a new
		// query.
		getActivity().getSupportLoaderManager().initLoader(6, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// onLoadFinished reads these columns by name. No selection is given, so the whole settings
		// table is returned and only its first row is used.
		String[] PROJECTION = {
		        "_id", 
		        "Allergies",
		        "BloodGroup",
		        "Contact",
		        "DiverName",
		        "Medication",
		        "History",
		        "Insurer",
		        "PolicyNo",
		        "Doctor"
		        };
		
		return new CursorLoader(getActivity(), DbProvider.SETTINGS_CONTENT_URI, PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null or empty cursor leaves every view with its layout default and leaves lRowId
		// unchanged.
		if (data != null && data.getCount() > 0) {
			data.moveToFirst();
			// A null _id is treated as row 0, which then becomes the row that updateData writes
			// to.
			if(data.isNull(data.getColumnIndex("_id"))) {
				lRowId=0;
			} else {
		    	lRowId=data.getLong(data.getColumnIndex("_id"));
			}
		    
	    	// Each name-type field shows sUnknown when its value is null, blank or already equal
	    	// to sUnknown, and in that case hides its icon because there is no name to look up.
	    	// For example, a stored "  " trims to length 0, so the view shows sUnknown and imgName
	    	// is hidden.
	    	if(data.isNull(data.getColumnIndex("DiverName"))) {
	    		tvName.setText(getResources().getString(R.string.sUnknown));
	    	} else {
	    		tvName.setText(data.getString(data.getColumnIndex("DiverName")));
	    	}
	    	// The comparison with sUnknown covers a stored value that is literally the placeholder
	    	// text, so it is treated the same as having no name.
	    	if(tvName.getText().toString().trim().length()<1 || tvName.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
	    		tvName.setText(getResources().getString(R.string.sUnknown));
	    		imgName.setVisibility(View.INVISIBLE);
	    	}

	    	if(data.isNull(data.getColumnIndex("Contact"))) {
	    		tvContact.setText(getResources().getString(R.string.sUnknown));
	    	} else {
	    		tvContact.setText(data.getString(data.getColumnIndex("Contact")));
	    	}
	    	if(tvContact.getText().toString().trim().length()<1 || tvContact.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
	    		tvContact.setText(getResources().getString(R.string.sUnknown));
	    		imgContact.setVisibility(View.INVISIBLE);
	    	}

	    	if(data.isNull(data.getColumnIndex("Doctor"))) {
	    		tvDr.setText(getResources().getString(R.string.sUnknown));
	    	} else {
	    		tvDr.setText(data.getString(data.getColumnIndex("Doctor")));
	    	}
	    	if(tvDr.getText().toString().trim().length()<1 || tvDr.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
	    		tvDr.setText(getResources().getString(R.string.sUnknown));
	    		imgDr.setVisibility(View.INVISIBLE);
	    	} 

	    	if(data.isNull(data.getColumnIndex("Insurer"))) {
	    		tvInsurer.setText(getResources().getString(R.string.sUnknown));
	    	} else {
	    		tvInsurer.setText(data.getString(data.getColumnIndex("Insurer")));
	    	}
	    	if(tvInsurer.getText().toString().trim().length()<1 || tvInsurer.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
	    		tvInsurer.setText(getResources().getString(R.string.sUnknown));
	    		imgInsurer.setVisibility(View.INVISIBLE);
	    	}

	    	// The policy number has no icon. The short-circuit || means getString is only reached
	    	// when the column is not null.
	    	if(data.isNull(data.getColumnIndex("PolicyNo")) || data.getString(data.getColumnIndex("PolicyNo")).trim().length()<1) {
	    		tvPolicy.setText(getResources().getString(R.string.sUnknown));
	    	} else {
	    		tvPolicy.setText(data.getString(data.getColumnIndex("PolicyNo")));
	    	}
	    	
	    	// The free-text medical fields use sNoneKnown rather than sUnknown as their
	    	// placeholder. onClick compares against the same string so the editor opens empty
	    	// instead of containing the placeholder.
	    	if(data.isNull(data.getColumnIndex("History")) || data.getString(data.getColumnIndex("History")).trim().length()<1) {
	    		tvHistory.setText(getResources().getString(R.string.sNoneKnown));
	    	} else {
	    		tvHistory.setText(data.getString(data.getColumnIndex("History")));
	    	}
	    	if(data.isNull(data.getColumnIndex("Medication")) || data.getString(data.getColumnIndex("Medication")).trim().length()<1) {
	    		tvMedication.setText(getResources().getString(R.string.sNoneKnown));
	    	} else {
	    		tvMedication.setText(data.getString(data.getColumnIndex("Medication")));
	    	}
	    	if(data.isNull(data.getColumnIndex("Allergies")) || data.getString(data.getColumnIndex("Allergies")).trim().length()<1) {
	    		tvAllergies.setText(getResources().getString(R.string.sNoneKnown));
	    	} else {
	    		tvAllergies.setText(data.getString(data.getColumnIndex("Allergies")));
	    	}
	    	// A null, negative or too-large index falls back to 0. For example, with an eight-item
	    	// array a stored 9 fails the check 9 > 7, so gaBloodGroup[0] is shown.
	    	if(data.isNull(data.getColumnIndex("BloodGroup"))) {
	    		giBloodIdx=0;
	    	} else {
	    		giBloodIdx=data.getInt(data.getColumnIndex("BloodGroup"));
	    	}
	    	if(giBloodIdx<0 || giBloodIdx>(gaBloodGroup.length - 1)) {
	    		giBloodIdx=0;
	    	}
	    	tvBloodGroup.setText(gaBloodGroup[giBloodIdx]);
	    }

	}

	/**
	 * There is nothing to release here, because the fragment copies the values into views and
	 * keeps no reference to the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}


	@Override
	public void onClick(View v) {
		
		// A fresh Bundle on each click carries the dialog arguments: title, line count, maximum
		// length, a select-all flag and the starting text.
		Bundle bundle = new Bundle();
		
		switch (v.getId()) {
			case R.id.pdDiverIcon:
				doLaunchShowContact(v);
				break;
				
			// The dialog tag is the column name, and onAlertEditFinish matches these same tag
			// strings to pick the field. When sUnknown is shown, the dialog starts empty so the
			// placeholder is not saved as a real value.
			case R.id.pdName:
				
				bundle.putString("DlgTitle", getResources().getString(R.string.strDiverName));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvName.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvName.getText().toString());
				}
				
				showEditDialog("DiverName", bundle);
				break;
				
			case R.id.pdContactIcon:
				doLaunchShowContact(v);
				break;
				
			case R.id.pdContact:
				
				bundle.putString("DlgTitle", getResources().getString(R.string.strContactName));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvContact.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvContact.getText().toString());
				}

				showEditDialog("Contact", bundle);
				break;

			// Tapping the doctor text or its icon only opens the unavailable-option dialog;
			// neither opens an editor.
			case R.id.pdDrIcon:
			case R.id.pdDr:
				showOptionUnavailable();
				break;
				
			case R.id.pdInsurerIcon:
				doLaunchShowContact(v);
				break;
				
			case R.id.pdInsurer:
				bundle.putString("DlgTitle", getResources().getString(R.string.strInsurer));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvInsurer.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvInsurer.getText().toString());
				}

				showEditDialog("Insurer", bundle);
				break;
				
			case R.id.pdPolicyNo:
				bundle.putString("DlgTitle", getResources().getString(R.string.strPolicyNo));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvPolicy.getText().toString().compareTo(getResources().getString(R.string.sUnknown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvPolicy.getText().toString());
				}

				showEditDialog("PolicyNo", bundle);
				break;
				
			// The multi-line fields allow 5 lines and 250 characters, against 1 line and 50
			// characters for the name-type fields.
			case R.id.pdHistory:
				bundle.putString("DlgTitle", getResources().getString(R.string.strHistory));
				bundle.putInt("DlgLines", 5);
				bundle.putInt("DlgMaxLen", 250);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvHistory.getText().toString().compareTo(getResources().getString(R.string.sNoneKnown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvHistory.getText().toString());
				}

				showEditDialog("History", bundle);
				break;
				
			case R.id.pdMeds:
				bundle.putString("DlgTitle", getResources().getString(R.string.strMedication));
				bundle.putInt("DlgLines", 5);
				bundle.putInt("DlgMaxLen", 250);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvMedication.getText().toString().compareTo(getResources().getString(R.string.sNoneKnown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvMedication.getText().toString());
				}

				showEditDialog("Medication", bundle);
				break;
				
			case R.id.pdAllergies:
				bundle.putString("DlgTitle", getResources().getString(R.string.strAllergies));
				bundle.putInt("DlgLines", 5);
				bundle.putInt("DlgMaxLen", 250);
				bundle.putBoolean("DlgSelectAll", true);
				if(tvAllergies.getText().toString().compareTo(getResources().getString(R.string.sNoneKnown))==0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvAllergies.getText().toString());
				}

				showEditDialog("Allergies", bundle);
				break;
				
			// The radio dialog receives the full label array and the current index. updateRadio is
			// the method that stores a chosen position.
			case R.id.pdBlood:
				bundle.putString("DlgTitle", getResources().getString(R.string.strBloodGroup));
				bundle.putStringArray("DlgItems", gaBloodGroup);
				bundle.putInt("DlgArrIdx", giBloodIdx);
				showRadioDialog("BloodGroup", bundle);
				break;
		}
	}

	/**
	 * Long taps on name, contact and insurer open the contact picker, and a long tap on doctor
	 * shows the unavailable dialog. Returning true consumes the long press, so the short-tap
	 * onClick does not also fire.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.pdName:
			doLaunchContactPicker(v);
			break;
		case R.id.pdContact:
			doLaunchContactPicker(v);
			break;
		case R.id.pdDr:
			showOptionUnavailable();
			break;
		case R.id.pdInsurer:
			doLaunchContactPicker(v);
			break;
		}	
		return true;
	}
	
	/**
	 * Shows a yes/no dialog that cannot be dismissed by back or an outside tap. Yes opens a store
	 * page through ACTION_VIEW, with the page chosen by COMPILE_TYPE as in onOptionsItemSelected.
	 * No only closes the dialog.
	 */
	public void showOptionUnavailable(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.strUnlicensedDialogTitle);
		builder.setMessage(R.string.strOptionUnavailable);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.strYes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i=new Intent(Intent.ACTION_VIEW);

				if(DiveLogApp.COMPILE_TYPE == 1) {
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
				} else {
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
				}
				
				startActivity(i);
				dialog.cancel();
			}
		});       
		builder.setNegativeButton(getResources().getString(R.string.strNo),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		 
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Each call creates a new dialog fragment with the bundle as its arguments and shows it
	 * through the activity's support fragment manager under the given tag.
	 */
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
     * The raw input is saved first and then shown, so a blank entry is stored as blank and only
     * the view swaps in a placeholder. Name-type fields show their icon again only when a
     * non-blank name was entered, which lets doLaunchShowContact be reached again.
     */
    @Override
    public void onAlertEditFinish(String tag, String inputText) {

    	if(tag.equals("DiverName")) {
    		updateData(inputText, DIVER_NAME);
	    	tvName.setText(inputText);
	    	if(tvName.getText().toString().trim().length()<1) {
	    		tvName.setText(getResources().getString(R.string.sUnknown));
	    		imgName.setVisibility(View.INVISIBLE);
	    	} else {
	    		imgName.setVisibility(View.VISIBLE);
	    	}

	    } else if(tag.equals("Contact")) {
	    	updateData(inputText, CONTACT_NAME);
	    	tvContact.setText(inputText);   	
	    	if(tvContact.getText().toString().trim().length()<1) {
	    		tvContact.setText(getResources().getString(R.string.sUnknown));
	    		imgContact.setVisibility(View.INVISIBLE);
	    	} else {
	    		imgContact.setVisibility(View.VISIBLE);
	    	}
		} else if(tag.equals("Doctor")) {
			updateData(inputText, DOCTOR);
	    	tvDr.setText(inputText);   	
	    	if(tvDr.getText().toString().trim().length()<1) {
	    		tvDr.setText(getResources().getString(R.string.sUnknown));
	    		imgDr.setVisibility(View.INVISIBLE);
	    	} else {
	    		imgDr.setVisibility(View.VISIBLE);
	    	}

		} else if(tag.equals("Insurer")) {
	    	updateData(inputText, INSURER_NAME);
	    	tvInsurer.setText(inputText);   	
	    	if(tvInsurer.getText().toString().trim().length()<1) {
	    		tvInsurer.setText(getResources().getString(R.string.sUnknown));
	    		imgInsurer.setVisibility(View.INVISIBLE);
	    	} else {
	    		imgInsurer.setVisibility(View.VISIBLE);
	    	}

		} else if(tag.equals("PolicyNo")) {
	    	updateData(inputText, POLICY_NO);
	    	tvPolicy.setText(inputText);
	    	// Policy, history, medication and allergies have no icon, so only the placeholder text
	    	// is set for them.
	    	if(tvPolicy.getText().toString().trim().length()<1) {
	    		tvPolicy.setText(getResources().getString(R.string.sUnknown));
	    	}

		} else if(tag.equals("History")) {
	    	updateData(inputText, MEDICAL_HISTORY);
	    	tvHistory.setText(inputText);
	    	if(tvHistory.getText().toString().trim().length()<1) {
	    		tvHistory.setText(getResources().getString(R.string.sNoneKnown));
	    	}

		} else if(tag.equals("Medication")) {
	    	updateData(inputText, MEDICATION);
	    	tvMedication.setText(inputText);
	    	if(tvMedication.getText().toString().trim().length()<1) {
	    		tvMedication.setText(getResources().getString(R.string.sNoneKnown));
	    	}

		} else if(tag.equals("Allergies")) {
	    	updateData(inputText, ALLERGIES);
	    	tvAllergies.setText(inputText);
	    	if(tvAllergies.getText().toString().trim().length()<1) {
	    		tvAllergies.setText(getResources().getString(R.string.sNoneKnown));
	    	}
		} 
    }
    
	/**
	 * pos is used directly as an index into gaBloodGroup and stored as its decimal string, which
	 * updateData parses back to an Integer. For example, pos 3 becomes "3" and then Integer 3 in
	 * the BloodGroup column.
	 */
	public void updateRadio(String tag, int pos) {
		tvBloodGroup.setText(gaBloodGroup[pos]);
		updateData(String.valueOf(pos), BLOOD_GROUP);
	}
	
	/**
	 * Builds a ContentValues holding the one column chosen by iField and updates the row at
	 * SETTINGS_CONTENT_URI plus "/" plus lRowId; with lRowId 1 the URI ends in "/1". The saving
	 * toast appears before the write, whatever its outcome. An iField outside the cases leaves cv
	 * empty.
	 */
	public void updateData(String strData, int iField) {
	    
		ContentValues cv = new ContentValues();
		Messages.shortToast(getActivity(), getResources().getString(R.string.sSavingData));
	    Uri updUri = Uri.parse(DbProvider.SETTINGS_CONTENT_URI+"/"+lRowId);
		
		switch (iField) {
			case DIVER_NAME:
				cv.put("DiverName", strData);
				break;
			case CONTACT_NAME:
				cv.put("Contact", strData);
				break;
			case INSURER_NAME:
				cv.put("Insurer", strData);
				break;
			case POLICY_NO:
				cv.put("PolicyNo", strData);
				break;
			case MEDICAL_HISTORY:
				cv.put("History", strData);
				break;
			case MEDICATION:
				cv.put("Medication", strData);
				break;
			case ALLERGIES:
				cv.put("Allergies", strData);
				break;
			// strData must be a decimal integer here, because Integer.valueOf throws
			// NumberFormatException for anything else.
			case BLOOD_GROUP:
				cv.put("BloodGroup", Integer.valueOf(strData));
				break;
			case DOCTOR:
				cv.put("Doctor", "");
				break;
		}

		// The update runs on the calling thread through the content resolver, not through the
		// loader.
		getActivity().getContentResolver().update(updUri, cv, null, null);
	}
		

	/**
	 * Searches the contacts provider for an exact display-name match with the text shown beside
	 * the tapped icon, then opens the first match. The name is passed as a selection argument, so
	 * quotes or other special characters in it need no escaping.
	 */
	public void doLaunchShowContact(View v) {
			
		String sName = "";
		switch (v.getId()) {
			case R.id.pdDiverIcon:
				sName = (String) tvName.getText();
				break;
			case R.id.pdContactIcon:
				sName = (String) tvContact.getText();
				break;
			case R.id.pdDrIcon:
				sName = (String) tvDr.getText();
				break;
			case R.id.pdInsurerIcon:
				sName = (String) tvInsurer.getText();
				break;
		}
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME };
		String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
		String[] selectionArgs = { sName };
		// When several contacts share the name, the localized sort decides which one comes first,
		// and that first row is the one opened.
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
	 
		Cursor c = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
	 	if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			String lookup_key = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			// A lookup-key URI keeps resolving to the same contact even if its row id changes.
			uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup_key);
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Log.e("PersDetsFrag", "Viewing of Contact failed", anfe);
			}
		} else {
			// When no contact has that exact display name, a long toast reports it instead.
			Messages.longToast(getActivity(), getResources().getString(R.string.sContactNotFound));
		} 
		// The cursor is closed on both the found and not-found paths.
		if (c != null) c.close();
	}

	/**
	 * The request code is the field constant, so onActivityResult knows which field to fill. A
	 * view id not listed in the switch launches nothing.
	 */
	public void doLaunchContactPicker(View v) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		
		switch (v.getId()) {
			case R.id.pdName:
						
				startActivityForResult(contactPickerIntent, DIVER_NAME); 
				break;
			case R.id.pdContact:
				startActivityForResult(contactPickerIntent, CONTACT_NAME);
				break;
			case R.id.pdDr:
				startActivityForResult(contactPickerIntent, DOCTOR);
				break;
			case R.id.pdInsurer:
				startActivityForResult(contactPickerIntent, INSURER_NAME);
				break;
		}
	}
    
	/**
	 * On RESULT_OK, the returned contact URI is queried with a null projection. DISPLAY_NAME from
	 * the first row is then saved to the field named by requestCode and shown in its view. Any
	 * exception, such as a null intent or a missing column, is caught and logged instead of
	 * crashing the fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Activity act=getActivity();
		String sContactName;
		
	    if (resultCode == Activity.RESULT_OK) {
	    	try {
	    		Uri result = data.getData();
	    		Cursor c = act.getContentResolver().query(result,null,null,null,null);
	    		if(c.moveToFirst()) {
	    			sContactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		    		switch (requestCode) {
	    				case DIVER_NAME:
	    					updateData(sContactName, DIVER_NAME);
	    					tvName.setText(sContactName );
	    					break;
	    				case CONTACT_NAME:
	    					updateData(sContactName, CONTACT_NAME);
	    					tvContact.setText(sContactName );
	    					break;
	    				case INSURER_NAME:
	    					updateData(sContactName, INSURER_NAME);
	    					tvInsurer.setText(sContactName);
	    					break;
	    				case DOCTOR:
	    					updateData(sContactName, DOCTOR);
	    					tvDr.setText(sContactName );
	    					break;
		    		}
	    		}
	    		c.close();
	    	} catch(Exception e) {
		    	Log.w("PersDetsFrag", "error updating = " + e);
	    	}
	    } else {
	    	// gracefully handle failure
	    	Log.w("PersDetsFrag", "Warning: activity result not ok");    
	    }
	}
	
    /**
     * The menu resource depends on COMPILE_TYPE, in the same way as the layout in onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu items for use in the action bar 
    	if(DiveLogApp.COMPILE_TYPE == 1) {
    		inflater.inflate(R.menu.helpmenu_amazon, menu);
    	} else {
    		inflater.inflate(R.menu.helpmenu, menu);
    	}
    }
	
    /**
     * Help opens the help screen at its personal-details page through an extra, and info opens the
     * info screen. bOk is set true for these two, which marks the event as handled. Buy opens the
     * same store page as showOptionUnavailable.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        // Handle presses on the action bar/menu items 
    	Bundle bundle = new Bundle();
    	boolean bOk=false;
    	Intent i;
    	
        switch (item.getItemId()) { 
	        case R.id.help:
	        	bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.PERSONAL_IDX);
	        	i=new Intent(getActivity(), HelpTabFrag.class);
	        	i.putExtras(bundle);
	        	startActivity(i);
	        	bOk = true;
	        	break;
	        case R.id.info:
	    		i=new Intent(getActivity(), Info.class);
	    		startActivity(i);
	    		bOk = true;
	        	break;
	        case R.id.buy:
				i=new Intent(Intent.ACTION_VIEW);
				
				if(DiveLogApp.COMPILE_TYPE == 1) {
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
    public void onResume() {
    	super.onResume();
    	// handler is null when the AdLayout variant was inflated, so only the other variant's ad
    	// refresh is paused and resumed.
    	if(handler != null) {
    		handler.onResume();
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	if(handler != null) {
    		handler.onPause();
    	}
    }

}
