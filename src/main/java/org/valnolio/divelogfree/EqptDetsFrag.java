/*
 * Shows and edits one row of the equipment table through the content provider, using the mode and
 * row id taken from the host activity's intent. In every mode except a fresh ADD_EQPT screen, the
 * row is read by loader 4 into a static cursor, and fillFields copies it into the views. Date
 * fields are handed to the host activity through three listener interfaces, and the dates it picks
 * are applied by updateDate. Text and cost fields open dialog fragments, and their results are
 * applied by updateField. Dates are shown with "/" separators, day first or month first as set by
 * EqptListFrag.giDateFmt, and are split and reordered before being stored.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import java.io.File;
import java.util.Calendar;

import org.valnolio.divelogfree.ContentProvider.DbProvider;
import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.DateTime;
import org.valnolio.library.Messages;

/**
 * Detail screen for one equipment record, with two layouts chosen by the "EqptActId" extra.
 * VIEW_EQPT shows read-only text views and saves each change as soon as it is made. Every other
 * mode shows editable fields and writes the whole record only from the save menu: updateEqpt
 * updates row glRowId in EDIT_EQPT mode and inserts a new row otherwise.
 */
public class EqptDetsFrag extends Fragment 
						 implements View.OnClickListener, 
						 			View.OnLongClickListener,
									LoaderManager.LoaderCallbacks<Cursor> {
	public static final String	TAG="EqptDetsFrag";
	/**
	 * Field identifiers pick the column in updateData and the field in updateDate. EQPT_MFR and
	 * EQPT_IMAGE are also the request codes checked in onActivityResult.
	 */
	static final int EQPT_ITEM = 1;			// identifier for item
	static final int EQPT_SERIAL = 2;		// identifier for serialno
	static final int PURCH_DATE = 3;		// identifier for purchase date
	static final int EQPT_COST = 4;			// identifier for cost
	static final int LAST_SERV = 5;			// identifier for last service
	static final int NEXT_SERV = 6;			// identifier for next service
	static final int EQPT_MFR = 7;			// identifier for manufacturer
	static final int EQPT_IMAGE = 8;		// identifier for equipment image
	
	/**
	 * Row id from the intent's "_id" extra, 0 when the extra is absent. The loader's selection,
	 * every updateData call, the EDIT_EQPT update and the delete all target this row.
	 */
	private long glRowId;
	/**
	 * Set to the current time in onAttach.
	 */
	Calendar mDate;
	/**
	 * Static, so a single cursor is shared by every instance of this class. onLoadFinished
	 * replaces it, and fillFields reads only its first row.
	 */
	private static Cursor gEqptCursor = null;	// cursor for eqpt record
	/**
	 * The same Bundle is reused for every dialog and for the help intent, so keys put for one
	 * dialog stay in it when the next is shown.
	 */
	private Bundle bundle = new Bundle();
	private EditText edtItem;
	private EditText edtSerialNo;
	private TextView tvItem;
	private TextView tvSerialNo;
	private TextView tvPurchDate;
	private TextView tvCost;
	private TextView tvLastService;
	private TextView tvNextService;
	private TextView tvMfr;
	private ImageView imgMfr;
	private TextView tvPic;
	private ImageView ivPic;
	
	private RefreshHandler handler;
	private MMAdView		mmAdView;
	private AdLayout		azAdView;
	
	/**
	 * Mode from the EqptFragAct.EQPT_ACTID extra, 0 when absent. It chooses the layout, which of
	 * the tv/edt fields are set, the menu, and whether changes are saved at once.
	 */
	private int giActivity = 0;
	/**
	 * The host activity, cast in onAttach. onClick passes each date field's current value to the
	 * matching listener.
	 */
	EqptPurchDateListener    PurchDateListener;
	EqptLastSvcDateListener	LastSvcListener;
	EqptNextSvcDateListener	NextSvcListener;


	/**
	 * The host activity must implement all three interfaces. Each receives a Calendar set to the
	 * field's shown date, or to now when the text is not 10 characters long.
	 */
	public interface EqptPurchDateListener {
		public void onPurchDateButtonClicked(Calendar mDate);
	}
	
	public interface EqptLastSvcDateListener {
		public void onLastSvcDateButtonClicked(Calendar mDate);
	}
	
	public interface EqptNextSvcDateListener {
		public void onNextSvcDateButtonClicked(Calendar mDate);
	}

	/**
	 * The mode and row id are read before inflating, because the layout and the ad view's id
	 * depend on the mode.
	 */
	@Override
	public View onCreateView(	LayoutInflater inflater, 
								ViewGroup container,
								Bundle savedInstanceState) {
		View v;
		Bundle extras = this.getActivity().getIntent().getExtras();
		giActivity = extras.getInt(EqptFragAct.EQPT_ACTID,0);
		glRowId = extras.getLong("_id",0);
		
		// VIEW_EQPT inflates the view layout with ev* ids, any other mode the edit layout with ee*
		// ids; the ad view id differs between the two.
		if (giActivity == EqptFragAct.VIEW_EQPT) {
			// When COMPILE_TYPE is 1 the layout holds an AdLayout that loads with default
			// targeting. Otherwise it holds an MMAdView with a listener, wrapped by a
			// RefreshHandler.
			if (DiveLogApp.COMPILE_TYPE == 1) {
				// Amazon compiled version (no mm ads)
				v = inflater.inflate(R.layout.eqptview_amazon, null);
				azAdView = (AdLayout)v.findViewById(R.id.evAdView);
				AdTargetingOptions adOptions = new AdTargetingOptions();
				azAdView.loadAd(adOptions);
			} else {
				// Normal compiled version
				v = inflater.inflate(R.layout.eqptview,null);
				MMSDK.setLogLevel(Log.DEBUG);
				mmAdView = (MMAdView) v.findViewById(R.id.evAdView);
				mmAdView.setListener(new mmAdListener());
				mmAdView.getAd();
				handler = new RefreshHandler(mmAdView);
			} 
		} else {
			if (DiveLogApp.COMPILE_TYPE == 1) {
				// Amazon compiled version (no mm ads)
				v = inflater.inflate(R.layout.eqptedit_amazon, null);
				azAdView = (AdLayout)v.findViewById(R.id.eeAdView);
				AdTargetingOptions adOptions = new AdTargetingOptions();
				azAdView.loadAd(adOptions);
			} else {
				// Normal compiled version
				v = inflater.inflate(R.layout.eqptedit, null);
				MMSDK.setLogLevel(Log.DEBUG);
				mmAdView = (MMAdView) v.findViewById(R.id.eeAdView);
				mmAdView.setListener(new mmAdListener());
				mmAdView.getAd();
				handler = new RefreshHandler(mmAdView);
			}
		}
		v.setDrawingCacheEnabled(false);
		// Only in VIEW_EQPT mode are item and serial number plain text views, so only there do they
		// open the edit dialog on click; in the edit layout they are typed into directly.
		if (giActivity == EqptFragAct.VIEW_EQPT) {
			tvItem		= (TextView)v.findViewById(R.id.evItem);
			tvItem.setOnClickListener(this);
			tvSerialNo	= (TextView)v.findViewById(R.id.evSerialNo);
			tvSerialNo.setOnClickListener(this);
			tvPurchDate	= (TextView)v.findViewById(R.id.evPurchDate);
			tvCost		= (TextView)v.findViewById(R.id.evCost);
			tvLastService	= (TextView)v.findViewById(R.id.evLastService);
			tvNextService	= (TextView)v.findViewById(R.id.evNextService);
			tvMfr		= (TextView)v.findViewById(R.id.evMfr);
			imgMfr		= (ImageView)v.findViewById(R.id.evMfrIcon);
			tvPic		= (TextView)v.findViewById(R.id.evPicPath);
			ivPic		= (ImageView)v.findViewById(R.id.evPic);
		} else {
			edtItem		= (EditText)v.findViewById(R.id.eeItem);
			edtSerialNo	= (EditText)v.findViewById(R.id.eeSerialNo);
			tvPurchDate	= (TextView)v.findViewById(R.id.eePurchDate);
			tvCost		= (TextView)v.findViewById(R.id.eeCost);
			tvLastService	= (TextView)v.findViewById(R.id.eeLastService);
			tvNextService	= (TextView)v.findViewById(R.id.eeNextService);
			tvMfr		= (TextView)v.findViewById(R.id.eeMfr);
			imgMfr		= (ImageView)v.findViewById(R.id.eeMfrIcon);
			tvPic		= (TextView)v.findViewById(R.id.eePicPath);
			ivPic		= (ImageView)v.findViewById(R.id.eePic);
		}
		// These listeners are set in both modes, so each onClick case covers both the ee* and the
		// ev* id.
		tvPurchDate.setOnClickListener(this);
		tvCost.setOnClickListener(this);
		tvLastService.setOnClickListener(this);
		tvNextService.setOnClickListener(this);
		tvMfr.setOnClickListener(this);
		// A long press on the manufacturer opens the contact picker, while a short click opens the
		// text dialog.
		tvMfr.setOnLongClickListener(this);
		imgMfr.setOnClickListener(this);
		tvPic.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		
		return v;
	}

	/**
	 * Fills the views from one of three sources: defaults for a new record, the loader for an
	 * existing one, or the saved bundle after a restart. It then retains the instance and enables
	 * the options menu.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    	String sTemp;
        
    	// Initialise the default values
    	Calendar cal = Calendar.getInstance();
    	@SuppressWarnings("unused")
		int iYear = cal.get(Calendar.YEAR);
    	@SuppressWarnings("unused")
		int iMonth = cal.get(Calendar.MONTH) + 1;
    	@SuppressWarnings("unused")
		int iDay = cal.get(Calendar.DAY_OF_MONTH);

    	// A fresh ADD_EQPT screen starts with today's date in all three date fields and
    	// placeholders elsewhere. Any other fresh screen loads its row through loader 4, and onLoadFinished
    	// copies it into the views.
    	if (savedInstanceState == null) {
            // No saved state so initialise fields to current date
            if (giActivity == EqptFragAct.ADD_EQPT) {
            	tvPurchDate.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
            	tvLastService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
            	tvNextService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
            	tvCost.setText(getResources().getString(R.string.sUnknownDecimal));
            	tvMfr.setText(getResources().getString(R.string.sUnknown));
            	imgMfr.setVisibility(View.INVISIBLE);
				tvPic.setText(getResources().getString(R.string.sEnterImagePath));
				showImage();
            } else {
            	// Id 4 must match the case in onCreateLoader and onLoadFinished, or the row is
            	// never loaded.
            	getActivity().getSupportLoaderManager().initLoader(4, null, this);
            }
        } else {
        	// Re-instantiate saved data
			if (giActivity == EqptFragAct.VIEW_EQPT) {
				// The saved bundle holds displayed text. In VIEW_EQPT mode a blank item or serial
				// restores to the placeholder; in the edit layout the raw saved strings go
				// straight into the edit fields.
				sTemp = savedInstanceState.getString("Item");
				if (sTemp.trim().isEmpty()) {
					tvItem.setText(getResources().getString(R.string.sUnknown));
				} else {
					tvItem.setText(sTemp.trim());
				}
				sTemp = savedInstanceState.getString("SerialNo");
				if (sTemp.trim().isEmpty()) {
					tvSerialNo.setText(getResources().getString(R.string.sUnknown));
				} else {
					tvSerialNo.setText(sTemp.trim());
				}
			} else {
				edtItem.setText(savedInstanceState.getString("Item"));
				edtSerialNo.setText(savedInstanceState.getString("SerialNo"));
			}
			// An empty saved date falls back to today's date in the display format.
			sTemp = savedInstanceState.getString("PurchDate");
			if (sTemp.trim().isEmpty()) {
				tvPurchDate.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
			} else {
				tvPurchDate.setText(DateTime.formatDate(sTemp.trim(),EqptListFrag.giDateFmtFlag));
			}
			sTemp = savedInstanceState.getString("Cost");
			if (sTemp.trim().isEmpty()) {
				tvCost.setText(getResources().getString(R.string.sUnknownDecimal));
			} else {
				tvCost.setText(sTemp.trim());
			}
			sTemp = savedInstanceState.getString("LastService");
			if (sTemp.trim().isEmpty()) {
				tvLastService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
			} else {
				tvLastService.setText(DateTime.formatDate(sTemp.trim(),EqptListFrag.giDateFmtFlag));
			}
			sTemp = savedInstanceState.getString("NextService");
			if (sTemp.trim().isEmpty()) {
				tvNextService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
			} else {
				tvNextService.setText(DateTime.formatDate(sTemp.trim(),EqptListFrag.giDateFmtFlag));
			}
			// The contact icon is visible only while a manufacturer name is shown.
			sTemp = savedInstanceState.getString("Manufacturer");
			if (sTemp.trim().isEmpty()) {
				tvMfr.setText(getResources().getString(R.string.sUnknown));
				imgMfr.setVisibility(View.INVISIBLE);
			} else {
				tvMfr.setText(sTemp.trim());
				imgMfr.setVisibility(View.VISIBLE);
			}
			sTemp = savedInstanceState.getString("Picture");
			if (sTemp.trim().isEmpty()) {
				tvPic.setText(getResources().getString(R.string.sEnterImagePath));
			} else {
				tvPic.setText(sTemp.trim());
			}
			// Redraws the picture from the restored path, or the unavailable drawable for the
			// placeholder.
			showImage();
        }
        // A retained instance keeps giActivity, glRowId and the shared bundle when the activity is
        // recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
    		// All three casts must succeed. A host missing any one of the interfaces gets a
    		// ClassCastException carrying the message below.
    		PurchDateListener = (EqptPurchDateListener) activity;
    		LastSvcListener = (EqptLastSvcDateListener) activity;
    		NextSvcListener = (EqptNextSvcDateListener) activity;
    		mDate = Calendar.getInstance();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement DateDetailFragmentButtonListener in Activity");
        }
    }

	/**
	 * Text fields open an edit or number dialog seeded with the current value, and the placeholder
	 * is seeded as an empty string. Date fields hand a Calendar to the host, and the picture views
	 * open the unavailable-option dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case 	R.id.eeItem		:
			case 	R.id.evItem		:
				bundle.putString("DlgTitle", getResources().getString(R.string.strItem));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				if (tvItem.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvItem.getText().toString());
				}
				showEditDialog("Item", bundle);
				break;
			case 	R.id.eeSerialNo	:
			case 	R.id.evSerialNo	:
				bundle.putString("DlgTitle", getResources().getString(R.string.strSerialNo));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				if (tvSerialNo.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvSerialNo.getText().toString());
				}
				showEditDialog("SerialNo", bundle);
				break;
			case 	R.id.eePurchDate:
			case	R.id.evPurchDate:
				Calendar cal = Calendar.getInstance();
				// Only text exactly 10 characters long is parsed. For example, "25/12/2013" with
				// giDateFmt not 1 gives day 25, month 11 (Calendar counts December as 11) and year
				// 2013.
				if (tvPurchDate.getText().length() == 10) {
					String[] strDate = tvPurchDate.getText().toString().split("/");
					int iYear, iDay, iMonth;
					if (EqptListFrag.giDateFmt == 1) {
						// month-day-year format
						iYear = Integer.parseInt(strDate[2]);
						iDay = Integer.parseInt(strDate[1]);
						iMonth = Integer.parseInt(strDate[0]) - 1;
					} else {
						// day-month-year format
						iYear = Integer.parseInt(strDate[2]);
						iMonth = Integer.parseInt(strDate[1]) - 1;
						iDay = Integer.parseInt(strDate[0]);
					}
					cal.set(iYear, iMonth, iDay);
				}
				PurchDateListener.onPurchDateButtonClicked(cal);
				break;
			case 	R.id.eeCost	:
			case 	R.id.evCost	:
				bundle.putString("DlgTitle", getResources().getString(R.string.strCost));
				// The number dialog gets 3 whole digits and 2 decimals, with "£" as the separator
				// in place of the decimal point. For example, "12.50" is sent as "12£50", and
				// updateField turns it back.
				bundle.putInt	("WholeNo", 3);
				bundle.putInt	("DlgDecimals", 2);
				bundle.putString("DlgSeperator", "£");
				bundle.putBoolean("DlgNegativeFlag", false);
				// The placeholder is sent too, with its "." swapped for the separator in the same
				// way.
				if (tvCost.getText().toString().compareTo(getResources().getString(R.string.sUnknownDecimal)) == 0) {
					bundle.putString("DlgValue", 
							getResources().getString(R.string.sUnknownDecimal).replace(".", "£"));
				} else {
					bundle.putString("DlgValue", tvCost.getText().toString().replace(".", "£"));
				}
				showNumberDialog("Cost", bundle);
				break;
			case 	R.id.eeLastService:
			case 	R.id.evLastService:
				// Same parsing as the purchase date, handed to the last-service listener.
				cal = Calendar.getInstance();
				if (tvLastService.getText().length() == 10) {
					String[] strDate = tvLastService.getText().toString().split("/");
					int iYear, iDay, iMonth;
					if (EqptListFrag.giDateFmt == 1) {
						// month-day-year format
						iYear = Integer.parseInt(strDate[2]);
						iDay = Integer.parseInt(strDate[1]);
						iMonth = Integer.parseInt(strDate[0]) - 1;
					} else {
						// day-month-year format
						iYear = Integer.parseInt(strDate[2]);
						iMonth = Integer.parseInt(strDate[1]) - 1;
						iDay = Integer.parseInt(strDate[0]);
					}
					cal.set(iYear, iMonth, iDay);
				}
				LastSvcListener.onLastSvcDateButtonClicked(cal);
				break;
			case 	R.id.eeNextService:
			case 	R.id.evNextService:
				// Same parsing again, handed to the next-service listener.
				cal = Calendar.getInstance();
				if (tvNextService.getText().length() == 10) {
					String[] strDate = tvNextService.getText().toString().split("/");
					int iYear, iDay, iMonth;
					if (EqptListFrag.giDateFmt == 1) {
						// month-day-year format
						iYear = Integer.parseInt(strDate[2]);
						iDay = Integer.parseInt(strDate[1]);
						iMonth = Integer.parseInt(strDate[0]) - 1;
					} else {
						// day-month-year format
						iYear = Integer.parseInt(strDate[2]);
						iMonth = Integer.parseInt(strDate[1]) - 1;
						iDay = Integer.parseInt(strDate[0]);
					}
					cal.set(iYear, iMonth, iDay);
				}
				NextSvcListener.onNextSvcDateButtonClicked(cal);
				break;
			case 	R.id.eeMfr	:
			case 	R.id.evMfr	:
				bundle.putString("DlgTitle", getResources().getString(R.string.strManufacturer));
				bundle.putInt("DlgLines", 1);
				bundle.putInt("DlgMaxLen", 50);
				// A placeholder manufacturer opens the dialog empty rather than showing the
				// placeholder text.
				if (tvMfr.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
					bundle.putString("DlgValue", "");
				} else {
					bundle.putString("DlgValue", tvMfr.getText().toString());
				}
				showEditDialog("Manufacturer", bundle);
				break;
			case	R.id.eeMfrIcon:
            case	R.id.evMfrIcon:
				// The icon looks up and opens the contact whose name matches the shown
				// manufacturer.
				this.doLaunchShowContact(v);
				break;
			case 	R.id.eePicPath	:
			case 	R.id.eePic		:
			case 	R.id.evPicPath	:
			case 	R.id.evPic		:
				showOptionUnavail();
				break;
		}
	}

	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case 	R.id.eeMfr:
			case 	R.id.evMfr:
				this.doLaunchContactPicker(v);
				break;
		}
		// The true return prevents onClick getting called by propagation
		return true;
	}

	/**
	 * The tag becomes the dialog's fragment tag; onClick uses the same names that updateField
	 * tests for.
	 */
	public void showEditDialog(String tag, Bundle bundle) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AlertEditDialog edtDlg = new AlertEditDialog();
		edtDlg.setArguments(bundle);
		edtDlg.show(fm, tag);
	}
	
	/**
	 * Same as showEditDialog, but for numeric input driven by the WholeNo, DlgDecimals and
	 * DlgSeperator keys.
	 */
	private void showNumberDialog(String tag, Bundle bundle) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AlertNumberDialog dlg = new AlertNumberDialog();
		dlg.setArguments(bundle);
		dlg.show(fm, tag);
    }
	
	/**
	 * Calendar months are zero-based while DateTime.formatDate takes 1 to 12, hence the +1. In
	 * VIEW_EQPT mode the new text is also saved at once; in edit mode it waits for updateEqpt.
	 */
	public void updateDate(Calendar date, int dateId) {
		switch (dateId) {
			case	PURCH_DATE:
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					// Example: a Calendar on 5 March 2014 has MONTH 2, so it is passed as 3.
					tvPurchDate.setText( DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH),
							date.get(Calendar.MONTH) + 1,
							date.get(Calendar.YEAR), EqptListFrag.giDateFmtFlag));
					// updateData re-splits this text using giDateFmt, so the order produced
					// through giDateFmtFlag has to match giDateFmt for the right day and month to
					// be stored.
					updateData(tvPurchDate.getText().toString(), PURCH_DATE);
				} else {
					tvPurchDate.setText( DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH),
							date.get(Calendar.MONTH) + 1,
							date.get(Calendar.YEAR), EqptListFrag.giDateFmtFlag));
				}
				break;
			case	LAST_SERV:
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					tvLastService.setText( DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH),
							date.get(Calendar.MONTH) + 1,
							date.get(Calendar.YEAR), EqptListFrag.giDateFmtFlag));
					updateData(tvLastService.getText().toString(), LAST_SERV);
				} else {
					tvLastService.setText( DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH),
							date.get(Calendar.MONTH) + 1,
							date.get(Calendar.YEAR), EqptListFrag.giDateFmtFlag));
				}
				break;
			case	NEXT_SERV:
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					tvNextService.setText( DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH),
							date.get(Calendar.MONTH) + 1,
							date.get(Calendar.YEAR), EqptListFrag.giDateFmtFlag));
					updateData(tvNextService.getText().toString(), NEXT_SERV);
				} else {
					tvNextService.setText( DateTime.formatDate(date.get(Calendar.DAY_OF_MONTH),
							date.get(Calendar.MONTH) + 1,
							date.get(Calendar.YEAR), EqptListFrag.giDateFmtFlag));
				}
				break;
			}
		}
	
	/**
	 * Applies a dialog result. In VIEW_EQPT mode the raw text is saved before display, so a blank
	 * entry is stored empty while the view shows the placeholder. In edit mode item and serial only
	 * fill the edit fields and nothing is saved.
	 */
	public void updateField(String tag, String inpText) {
		// The tags match the ones onClick passes to showEditDialog and showNumberDialog.
		if (tag.equals("Item")) {
			if (giActivity == EqptFragAct.VIEW_EQPT) {
				// The value is saved before the placeholder check, so a blank item is stored
				// exactly as typed.
				updateData(inpText, EQPT_ITEM);
				if (inpText.trim().length() < 1) {
					tvItem.setText(getResources().getString(R.string.sUnknown));
				} else {
					tvItem.setText(inpText);
				}
			} else {
				edtItem.setText(inpText);
			}
		} else if (tag.equals("SerialNo")) {
			if (giActivity == EqptFragAct.VIEW_EQPT) {
				updateData(inpText, EQPT_SERIAL);
				if (inpText.trim().length() < 1) {
					tvSerialNo.setText(getResources().getString(R.string.sUnknown));
				} else {
					tvSerialNo.setText(inpText);
				}
			} else {
				edtSerialNo.setText(inpText);
			}
		} else if (tag.equals("Cost")) {
			// For example, "12£50" from the number dialog becomes "12.50".
			String s = inpText.replace("£", ".");
			if (giActivity == EqptFragAct.VIEW_EQPT) {
				updateData(s, EQPT_COST);
			}
			// In edit mode the cost is still shown in tvCost, which updateEqpt reads when saving.
			if (s.trim().length() < 1) {
				tvCost.setText(getResources().getString(R.string.sUnknownDecimal));
			} else {
				tvCost.setText(s);
			}
		} else if (tag.equals("Manufacturer")) {
			if (giActivity == EqptFragAct.VIEW_EQPT) {
				updateData(inpText, EQPT_MFR);
			}
			// In edit mode the manufacturer is only shown; updateEqpt stores tvMfr's text later.
			if (inpText.trim().length() < 1) {
				tvMfr.setText(getResources().getString(R.string.sUnknown));
				imgMfr.setVisibility(View.INVISIBLE);
			} else {
				tvMfr.setText(inpText);
				imgMfr.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Saves one column of row glRowId. Dates arrive in display form and are reordered to day,
	 * month, year by giDateFmt, where 1 means month first. DateTime.formatDate with YYYYMMDD_FMT
	 * then builds the stored form, and months stay 1-based because formatDate takes them that way.
	 * Text that is not three "/"-separated numbers makes the index or parseInt throw.
	 */
	public void updateData(String strData, int iField) {
		// Shows a toast first, then updates one row at EQUIPMENT_CONTENT_URI/glRowId with no
		// selection. An iField outside 1 to 8 leaves cv empty.
		ContentValues cv = new ContentValues();
		Messages.shortToast(getActivity(), getResources().getString(R.string.sSavingData));
		Uri updUri = Uri.parse(DbProvider.EQUIPMENT_CONTENT_URI + "/" + glRowId);
		String[] strDate;
		int iYear, iDay, iMonth;
		String strRevDate;
		switch (iField) {
			case	EQPT_ITEM:
				cv.put("Item",strData);
				break;
			case	EQPT_SERIAL:
				cv.put("SerialNo",strData);
				break;
			case	PURCH_DATE:
				// Example with giDateFmt 1: "12/25/2013" gives month 12, day 25 and year 2013.
				// Months stay 1-based here, unlike in onClick.
				strDate = strData.split("/");
				if (EqptListFrag.giDateFmt == 1) {
					// month-day-year format
					iYear = Integer.parseInt(strDate[2]);
					iDay = Integer.parseInt(strDate[1]);
					iMonth = Integer.parseInt(strDate[0]);
				} else {
					// day-month-year format
					iYear = Integer.parseInt(strDate[2]);
					iMonth = Integer.parseInt(strDate[1]);
					iDay = Integer.parseInt(strDate[0]);
				}
				strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
				cv.put("PurchDate",strRevDate);
				break;
			case	EQPT_COST:
				// Leading zeros are stripped unless the whole string is zeros. For example,
				// "007.50" becomes "7.50" and "000" becomes "0".
				cv.put("Cost", strData.replace("£", ".").replaceFirst("^0+(?!$)", ""));
				break;
			case	LAST_SERV:
				strDate = strData.split("/");
				if (EqptListFrag.giDateFmt == 1) {
					// month-day-year format
					iYear = Integer.parseInt(strDate[2]);
					iDay = Integer.parseInt(strDate[1]);
					iMonth = Integer.parseInt(strDate[0]);
				} else {
					// day-month-year format
					iYear = Integer.parseInt(strDate[2]);
					iMonth = Integer.parseInt(strDate[1]);
					iDay = Integer.parseInt(strDate[0]);
				}
				strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
				cv.put("LastService",strRevDate);
				break;
			case	NEXT_SERV:
				strDate = strData.split("/");
				if (EqptListFrag.giDateFmt == 1) {
					// month-day-year format
					iYear = Integer.parseInt(strDate[2]);
					iDay = Integer.parseInt(strDate[1]);
					iMonth = Integer.parseInt(strDate[0]);
				} else {
					// day-month-year format
					iYear = Integer.parseInt(strDate[2]);
					iMonth = Integer.parseInt(strDate[1]);
					iDay = Integer.parseInt(strDate[0]);
				}
				strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
				cv.put("NextService",strRevDate);
				break;
			case	EQPT_MFR:
				cv.put("Manufacturer",strData);
				break;
			case	EQPT_IMAGE:
				// The placeholder path is stored as an empty string, so a reload shows the
				// placeholder again.
				if (strData.trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
					cv.put("Picture","");
				} else {
					cv.put("Picture",strData);
				}
				break;
		}
		getActivity().getContentResolver().update(updUri, cv, null, null);
	}
	
	/**
	 * Asks in a dialog that the back key cannot dismiss. Yes deletes row glRowId, passing the id
	 * in both the URI and the where clause, and finishes the host activity.
	 */
	public void deleteEqpt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.strDelEqptText))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.strYes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Messages.shortToast(getActivity(),
										getResources().getString(R.string.sDeletingData));
								Uri updUri = Uri.parse(DbProvider.EQUIPMENT_CONTENT_URI + "/" + glRowId);
								String where = "_id = " + glRowId;
								getActivity().getContentResolver().delete(updUri, where, null);
								dialog.cancel();
								getActivity().finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.strNo),	
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * A dialog the back key cannot dismiss. Yes opens a store listing through ACTION_VIEW, with
	 * the address chosen by COMPILE_TYPE, and No just closes it.
	 */
	public void showOptionUnavail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
	
	public void checkEqptUpdate() {
		// Only an empty item blocks saving; whitespace alone passes. edtItem is set only outside
		// VIEW_EQPT mode, the modes that get the save menu.
		if (edtItem.length() == 0) {
			Messages.longToast(getActivity(), getResources().getString(R.string.sEqptErr01));
			edtItem.requestFocus();
		} else {
			updateEqpt();
		}
		return;
	}
	
	/**
	 * Builds every column from the screen, then updates or inserts. Cost and manufacturer are
	 * stored as shown, so their placeholders can reach the table; fillFields treats a stored
	 * manufacturer placeholder as unknown.
	 */
	public void updateEqpt() {
		ContentValues cv = new ContentValues();
		String[] strDate;
		int iYear, iDay, iMonth;
		String strRevDate;
		
		cv.put("Item",edtItem.getText().toString());
		cv.put("SerialNo",edtSerialNo.getText().toString());
		cv.put("Cost", tvCost.getText().toString());
		// A date shorter than 8 characters is stored empty. A longer one is split and reordered as
		// in updateData; for example, "03/04/2014" day first gives day 3, month 4 and year 2014.
		if (tvPurchDate.length() >= 8) {
			strDate = tvPurchDate.getText().toString().split("/");
			if (EqptListFrag.giDateFmt == 1) {
				// month-day-year format
				iYear = Integer.parseInt(strDate[2]);
				iDay = Integer.parseInt(strDate[1]);
				iMonth = Integer.parseInt(strDate[0]);
			} else {
				// day-month-year format
				iYear = Integer.parseInt(strDate[2]);
				iMonth = Integer.parseInt(strDate[1]);
				iDay = Integer.parseInt(strDate[0]);
			}
			strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
			cv.put("PurchDate",strRevDate);
		} else {
			cv.put("PurchDate", "");
		}
		if (tvLastService.length() >= 8) {
			strDate = tvLastService.getText().toString().split("/");
			if (EqptListFrag.giDateFmt == 1) {
				// month-day-year format
				iYear = Integer.parseInt(strDate[2]);
				iDay = Integer.parseInt(strDate[1]);
				iMonth = Integer.parseInt(strDate[0]);
			} else {
				// day-month-year format
				iYear = Integer.parseInt(strDate[2]);
				iMonth = Integer.parseInt(strDate[1]);
				iDay = Integer.parseInt(strDate[0]);
			}
			strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
			cv.put("LastService",strRevDate);
		} else {
			cv.put("LastService","");
		}
		if (tvNextService.length() >= 8) {
			strDate = tvNextService.getText().toString().split("/");
			if (EqptListFrag.giDateFmt == 1) {
				// month-day-year format
				iYear = Integer.parseInt(strDate[2]);
				iDay = Integer.parseInt(strDate[1]);
				iMonth = Integer.parseInt(strDate[0]);
			} else {
				// day-month-year format
				iYear = Integer.parseInt(strDate[2]);
				iMonth = Integer.parseInt(strDate[1]);
				iDay = Integer.parseInt(strDate[0]);
			}
			strRevDate = DateTime.formatDate(iDay, iMonth, iYear, DateTime.YYYYMMDD_FMT);
			cv.put("NextService",strRevDate);
		} else {
			cv.put("NextService","");
		}
		cv.put("Manufacturer", tvMfr.getText().toString());
		// The picture placeholder is stored empty, matching updateData's EQPT_IMAGE case.
		if (tvPic.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
			cv.put("Picture", "");
		} else {
			cv.put("Picture",tvPic.getText().toString());
		}
		Messages.shortToast(getActivity(), getResources().getString(R.string.sSavingData));
		// now check the mode and update or insert a new record respectively
		if (giActivity == EqptFragAct.EDIT_EQPT) {
			Uri updUri = Uri.parse(DbProvider.EQUIPMENT_CONTENT_URI + "/" + glRowId);
			getActivity().getContentResolver().update(updUri, cv, null, null);
		} else {
			getActivity().getContentResolver().insert(DbProvider.EQUIPMENT_CONTENT_URI, cv);
		}
		// Finishes in both branches, so the host activity closes once the write returns.
		getActivity().finish();
	}
	
	/**
	 * Id 4 selects row glRowId with all columns. Any other id returns a CursorLoader given only a
	 * context.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader c = new CursorLoader(getActivity().getApplicationContext());
		switch (id) {
			case	4:
				String selection = "_id = " + glRowId;
				c = new CursorLoader(getActivity(), 
									 DbProvider.EQUIPMENT_CONTENT_URI, 
									 null, 
									 selection, 
									 null, 
									 null);
				break;
		}
		return c;
	}
	
	public void onLoaderReset(Loader<Cursor> loader) {}
	
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();
		switch (id) {
			case	4:
				// The loaded cursor becomes the shared gEqptCursor before fillFields reads it.
				gEqptCursor = data;
				fillFields();
				break;
		}
	}

	/**
	 * Copies the loaded row into the views. A null item or serial number shows the placeholder in
	 * every mode, in the edit field too; a blank one shows it only in VIEW_EQPT mode and otherwise
	 * leaves the edit field untouched. Only stored dates exactly 8 characters long are formatted;
	 * null or any other length shows today's date. An empty cursor changes nothing
	 * except hiding the contact icon and redrawing the picture.
	 */
	private void fillFields() {
		// The icon starts hidden and is shown only after a real manufacturer name is read.
		imgMfr.setVisibility(View.INVISIBLE);
		String sTemp = "";
		if (gEqptCursor != null && gEqptCursor.getCount() > 0) {
			gEqptCursor.moveToFirst();
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("Item"))) {
				sTemp = getResources().getString(R.string.sUnknown);
			} else {
				sTemp = gEqptCursor.getString(gEqptCursor.getColumnIndex("Item"));
			}
			if (sTemp.trim().length() < 1) {
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					tvItem.setText(getResources().getString(R.string.sUnknown));
				}
			} else {
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					tvItem.setText(sTemp);
				} else {
					edtItem.setText(sTemp);
				}
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("SerialNo"))) {
				sTemp = getResources().getString(R.string.sUnknown);
			} else {
				sTemp = gEqptCursor.getString(gEqptCursor.getColumnIndex("SerialNo"));
			}
			if (sTemp.trim().length() < 1) {
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					tvSerialNo.setText(getResources().getString(R.string.sUnknown));
				} 
			} else {
				if (giActivity == EqptFragAct.VIEW_EQPT) {
					tvSerialNo.setText(sTemp);
				} else {
					edtSerialNo.setText(sTemp);
				}
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("Cost"))) {
				sTemp = getResources().getString(R.string.sUnknownDecimal);
			} else {
				sTemp = gEqptCursor.getString(gEqptCursor.getColumnIndex("Cost"));
			}
			// A null cost already holds the placeholder; a blank stored cost also shows it.
			if (sTemp.trim().length() < 1) {
				tvCost.setText(getResources().getString(R.string.sUnknownDecimal));
			} else {
				tvCost.setText(sTemp);
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("PurchDate"))) {
				tvPurchDate.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
			} else {
				if (gEqptCursor.getString(gEqptCursor.getColumnIndex(
						"PurchDate")).length() == 8) {
					tvPurchDate.setText(DateTime.formatDate(
							gEqptCursor.getString(gEqptCursor.getColumnIndex(
									"PurchDate")), EqptListFrag.giDateFmtFlag));
				} else {
					tvPurchDate.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
				}
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("LastService"))) {
				tvLastService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
			} else {
				if (gEqptCursor.getString(gEqptCursor.getColumnIndex(
						"LastService")).length() == 8) {
					tvLastService.setText(DateTime.formatDate(
							gEqptCursor.getString(gEqptCursor.getColumnIndex(
									"LastService")), EqptListFrag.giDateFmtFlag));
				} else {
					tvLastService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
				}
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("NextService"))) {
				tvNextService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
			} else {
				if (gEqptCursor.getString(gEqptCursor.getColumnIndex(
						"NextService")).length() == 8) {
					tvNextService.setText(DateTime.formatDate(
							gEqptCursor.getString(gEqptCursor.getColumnIndex(
									"NextService")), EqptListFrag.giDateFmtFlag));
				} else {
					tvNextService.setText(DateTime.getSysDate(EqptListFrag.giDateFmtFlag));
				}
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("Manufacturer"))) {
				sTemp = getResources().getString(R.string.sUnknown);
			} else {
				sTemp = gEqptCursor.getString(gEqptCursor.getColumnIndex("Manufacturer"));
			}
			// A stored placeholder counts as no manufacturer, since updateEqpt may store the text
			// as shown.
			if (sTemp.trim().length() < 1
					|| sTemp.compareTo(getResources().getString(R.string.sUnknown)) == 0) {
				tvMfr.setText(getResources().getString(R.string.sUnknown));
				imgMfr.setVisibility(View.INVISIBLE);
			} else {
				tvMfr.setText(sTemp);
				imgMfr.setVisibility(View.VISIBLE);
			}
			if (gEqptCursor.isNull(gEqptCursor.getColumnIndex("Picture"))) {
				tvPic.setText(getResources().getString(R.string.sEnterImagePath));
			} else {
				tvPic.setText(gEqptCursor.getString(gEqptCursor.getColumnIndex("Picture")));
			}
			// A blank stored path becomes the placeholder, so showImage draws the unavailable
			// drawable.
			if (tvPic.getText().toString().trim().length() < 1) {
				tvPic.setText(getResources().getString(R.string.sEnterImagePath));
			}
		}
		showImage();
	}
	
	/**
	 * Only RESULT_OK is handled, and requestCode reuses the field identifiers.
	 */
	public void onActivityResult (int	requestCode, 
			  					  int	resultCode, 
			  					  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Cursor c;
			switch (requestCode) {
				case	EQPT_MFR:
					// The picker returns a contact URI. The display name from its first row goes
					// through updateField, so in VIEW_EQPT mode it is saved at once.
					Uri result = data.getData();
					c = getActivity().getContentResolver().query(result, null, null, null, null);
					if (c.moveToFirst()) {
						String sName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						updateField("Manufacturer",sName);
					}
					c.close();
					break;
				case	EQPT_IMAGE:
					// The path comes back in the "SELECTED_PATH" extra and in VIEW_EQPT mode is
					// saved at once.
					if (data.hasExtra("SELECTED_PATH")) {
						tvPic.setText(data.getExtras().getString("SELECTED_PATH"));
						if (giActivity == EqptFragAct.VIEW_EQPT) {
							updateData(tvPic.getText().toString(), EQPT_IMAGE);
						}
					}
					showImage();
					break;
			}
		}
	}
	
	/**
	 * Decodes bounds only, to read the image size, then decodes with inSampleSize. Example: screen
	 * width 720 and a 2880-pixel image give log(720/2880)/log(0.5) = 2, so scale = 2^2 = 4. The
	 * ratio uses the screen width even when only the height is too large.
	 */
	protected void showImage() {
		File fImg;
		Bitmap bm;
		BitmapFactory.Options		o = new BitmapFactory.Options();
		BitmapFactory.Options		o2 = new BitmapFactory.Options();
		DisplayMetrics 				metrics = new DisplayMetrics();
		
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The placeholder path, or a file that is missing or unreadable, shows the unavailable
		// drawable.
		if (tvPic.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
			ivPic.setImageResource(R.drawable.unavailable);
		} else {
			fImg = new File(tvPic.getText().toString().trim());
			if (fImg.exists() && fImg.canRead()) {
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fImg.getAbsolutePath(),o);
				int scale = 1;
				// An image within both screen dimensions decodes at full size, with scale 1.
				if (o.outHeight > metrics.heightPixels || o.outWidth > metrics.widthPixels) {
				    scale = (int)Math.pow(2, (int) Math.round(Math.log(metrics.widthPixels/
				       (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				}
				o2.inSampleSize = scale;
				bm = BitmapFactory.decodeFile(fImg.getAbsolutePath(), o2);
				ivPic.setImageBitmap(bm);
				// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect
				// ratio.
				ivPic.setAdjustViewBounds(false);
				ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ivPic.setImageResource(R.drawable.unavailable);
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// VIEW_EQPT gets the delete menu, other modes the save menu.
		if (giActivity == EqptFragAct.VIEW_EQPT) {
			if (DiveLogApp.COMPILE_TYPE == 1) {
				inflater.inflate(R.menu.delmenu_amazon, menu);
			} else {
				inflater.inflate(R.menu.delmenu, menu);
			}
		} else {
			if (DiveLogApp.COMPILE_TYPE == 1) {
				inflater.inflate(R.menu.savemenu_amazon, menu);
			} else {
				inflater.inflate(R.menu.savemenu, menu);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, whether or not it is handled here.
		switch (item.getItemId()) {
		  	case R.id.help:
		  		// Display the help
		  		bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.PERSONAL_IDX);
		  		Intent i = new Intent(getActivity(), HelpTabFrag.class);
		  		i.putExtras(bundle);
		  		startActivity(i);
				break;
		  	case R.id.save:
				// updateEqpt closes the screen once saved; on a validation error it stays open
				checkEqptUpdate();
				break;
		  	case R.id.del:
		  		deleteEqpt();
		  		break;
		  	case R.id.info:
		  		Intent intent = new Intent(getActivity(), Info.class);
				startActivity(intent);
		  		break;
		  	case R.id.buy:
		  		Intent buy = new Intent(Intent.ACTION_VIEW);
		  		if (DiveLogApp.COMPILE_TYPE == 1) {
					buy.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
				} else {
					buy.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
				}
				startActivity(buy);
		  		break;
		}
		return true;
	}
	
	/**
	 * Saves displayed text, placeholders included, under the same keys that onActivityCreated
	 * reads back.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (giActivity == EqptFragAct.VIEW_EQPT) {
			outState.putString("Item",tvItem.getText().toString());
			outState.putString("SerialNo",tvSerialNo.getText().toString());
		} else {
			outState.putString("Item",edtItem.getText().toString());
			outState.putString("SerialNo",edtSerialNo.getText().toString());
		}
		outState.putString("PurchDate", tvPurchDate.getText().toString());
		outState.putString("Cost",tvCost.getText().toString());
		outState.putString("LastService",tvLastService.getText().toString());
		outState.putString("NextService",tvNextService.getText().toString());
		outState.putString("Manufacturer",tvMfr.getText().toString());
		outState.putString("Picture",tvPic.getText().toString());
	}
	
	/**
	 * Opens the contacts picker with EQPT_MFR as the request code; onActivityResult reads the
	 * chosen name.
	 */
	public void doLaunchContactPicker(View v) {
	    Intent contactPickerIntent =
	            new Intent(Intent.ACTION_PICK,
	                ContactsContract.Contacts.CONTENT_URI);
	    switch(v.getId()) {
	    	case	R.id.eeMfr:
	    	case	R.id.evMfr:
	    		startActivityForResult(contactPickerIntent, EQPT_MFR);
	    		break;
	    }
	}
	
	/**
	 * Queries for contacts whose display name equals the shown manufacturer text exactly and views
	 * the first one in localized ascending order by its lookup key. With no match a toast is
	 * shown; a missing viewer is only logged.
	 */
	public void doLaunchShowContact(View v) {
		String lookup_key, sName = "";
		switch(v.getId()) {
			case	R.id.eeMfrIcon:
			case	R.id.evMfrIcon:
				sName = tvMfr.getText().toString();
				break;
		}
		
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME
			};
		String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
		String[] selectionArgs = new String[] { sName };
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";
		
		Cursor sc = getActivity().getContentResolver().query(
				uri, projection, selection, selectionArgs, sortOrder);

		// Only the first matching contact is opened when several share the name.
		if (sc != null && sc.getCount() > 0) {
			sc.moveToFirst();
			lookup_key = sc.getString(sc.getColumnIndex(
					ContactsContract.Contacts.LOOKUP_KEY));
			uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup_key);
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Log.e(TAG, "Viewing of Contact failed",anfe);
			}
		} else {
			Messages.longToast(getActivity(), getResources().getString(R.string.sContactNotFound));
		}
		// The cursor is closed whether or not a contact was found.
		if (sc != null) sc.close();
	}
}
