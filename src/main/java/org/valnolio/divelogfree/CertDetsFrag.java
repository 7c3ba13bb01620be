/*
 * Shows one certificate row from the certificate content provider and lets the user change it.
 * onCreateView reads the launch mode and row id from the activity's intent and picks one of two
 * layouts. The view layout has clickable TextViews; each is edited through an AlertEditDialog, and
 * the new value is written straight back to the row by updateData. The edit layout has EditTexts
 * that checkCertUpdate and updateCert save together before finishing the activity.
 * onActivityCreated fills the widgets from saved state, from today's date for a new certificate,
 * or through a CursorLoader whose onLoadFinished copies the columns in; showImage then draws the
 * two image paths.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import org.valnolio.library.DateTime;
import org.valnolio.library.Messages;

public class CertDetsFrag extends Fragment implements
    View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * The host activity must implement this interface, since onAttach casts to it. onClick hands it
   * a Calendar set to the displayed qualification date, or to the current time when that text
   * cannot be split.
   */
  public interface CertEditFragDateListener {
    void onSetDateButtonClicked(Calendar d);
  }

  public static final String TAG = "CertDetsFrag";

  /**
   * tvQualDate, tvFront and tvBack are found in both layouts. The other four are found only in the
   * view layout and stay null in edit modes.
   */
  private TextView   tvOrg, tvMember, tvLevel, tvCertNo, tvFront, tvBack,
      tvQualDate;
  /**
   * Found only in the edit layout, so these are null in VIEW_CERT.
   */
  private EditText   edtOrg, edtMember, edtLevel, edtCertNo;
  private ImageView  ivFrontImg, ivBackImg;
  /**
   * Row id from the intent's "_id" extra, or 0 when there are no extras or no such key. Loading,
   * updateData, updateCert and deleteCert all address the row through it.
   */
  private long       glRowId;
  /**
   * One Bundle is reused for every field dialog's arguments and for the help intent's extras. Keys
   * put by an earlier use stay in it.
   */
  private Bundle     bundle      = new Bundle();
  /**
   * Mode from CertsFragAct, set in onCreateView. It decides the layout, the menu, whether changes
   * save at once, and whether updateCert updates or inserts.
   */
  private int        giActivity  = 0;
  Calendar           mDate;
  /**
   * The host activity, cast in onAttach and used by onClick for the date field.
   */
  CertEditFragDateListener  gDateListener;

  /**
   * QUAL_ORG to CERT_IMAGE_BACK select the column in updateData, and the two CERT_IMAGE ones are
   * also the request codes onActivityResult handles. CAPTURE_IMAGE_FRONT, CAPTURE_IMAGE_BACK and
   * DEL_DIALOG are not used.
   */
  private static final int   QUAL_ORG          = 1;
  private static final int   MEMBER_NO         = 2;
  private static final int   QUAL_LEVEL        = 3;
  private static final int   QUAL_DATE         = 4;
  private static final int   CERT_NO           = 5;
  private static final int   CERT_IMAGE_FRONT  = 7;
  private static final int   CERT_IMAGE_BACK   = 8;
  private static final int   CAPTURE_IMAGE_FRONT = 9;
  private static final int   CAPTURE_IMAGE_BACK  = 10;
  private static final int   DEL_DIALOG         = 6;

  DiveLogApp  gApp;

  // Advertising components
  private AdLayout   azAdView;             
  private MMAdView   mmAdView;
  /**
   * Created only in the non-Amazon branches of onCreateView, so it stays null in the Amazon build
   * and onResume and onPause check for that.
   */
  private RefreshHandler  handler;

  
  /**
   * Inflates the view or edit layout, each in an Amazon variant when COMPILE_TYPE is 1 and a
   * Millennial Media variant otherwise. It starts the ad request, then caches the widgets of the
   * chosen layout only.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    /**
     * Get the activity from the intent data
     * If it is ADD_CERT then a new certificate is being created from the Cert list
     * If it is EDIT_CERT then an existing certificate is being edited
     * If it is VIEW_CERT then we are in the view tool
     */
    Bundle extras = getActivity().getIntent().getExtras();
    // With no extras the screen starts as a new certificate. Extras without "CertActId" give 0,
    // which falls through to the edit layout and the loader path like EDIT_CERT.
    giActivity = CertsFragAct.ADD_CERT;
    glRowId = 0;
    if(extras != null) {
      giActivity = extras.getInt(CertsFragAct.CERT_ACTID, 0);
      glRowId = extras.getLong("_id", 0);
    }

    View v = null;
    // VIEW_CERT uses the view layout with clickable TextViews that save field by field. Every
    // other mode uses the edit layout with EditTexts saved together from the menu.
    if (giActivity == CertsFragAct.VIEW_CERT) {
      if (DiveLogApp.COMPILE_TYPE==1) {
        v = inflater.inflate(R.layout.certview_amazon, null);
        azAdView = (AdLayout) v.findViewById(R.id.cvAdView);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        azAdView.loadAd(adOptions);
      }
      else {
        v = inflater.inflate(R.layout.certview, null);
        MMSDK.setLogLevel(Log.DEBUG);
        mmAdView = (MMAdView) v.findViewById(R.id.cvAdView);
        mmAdView.setListener(new mmAdListener());
        mmAdView.getAd();
        handler = new RefreshHandler(mmAdView);
      }
    } else {
      if (DiveLogApp.COMPILE_TYPE==1) {
        v = inflater.inflate(R.layout.certedit_amazon, null);
        azAdView = (AdLayout) v.findViewById(R.id.ceAdView);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        azAdView.loadAd(adOptions);
      }
      else {
        v = inflater.inflate(R.layout.certedit, null);
        MMSDK.setLogLevel(Log.DEBUG);
        mmAdView = (MMAdView) v.findViewById(R.id.ceAdView);
        mmAdView.setListener(new mmAdListener());
        mmAdView.getAd();
        handler = new RefreshHandler(mmAdView);
      }
    }
    v.setDrawingCacheEnabled(false);    

    // Only in view mode do the four text fields take clicks, because there they open an edit
    // dialog. The date, path and image widgets take clicks in both modes.
    if (giActivity == CertsFragAct.VIEW_CERT) {
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      // Set the listener for the Organisation textview field
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      tvOrg = (TextView) v.findViewById(R.id.cvOrg);
      tvOrg.setOnClickListener(this);
  
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      // Set the listener for the Member Number textview field
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      tvMember = (TextView) v.findViewById(R.id.cvMemberNo);
      tvMember.setOnClickListener(this);
  
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      // Set the listener for the Level textview field
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      tvLevel = (TextView) v.findViewById(R.id.cvLevel);
      tvLevel.setOnClickListener(this);
  
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      // Set the listener for the Certificate Number textview field
      // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
      tvCertNo = (TextView) v.findViewById(R.id.cvCertNo);
      tvCertNo.setOnClickListener(this);
  
      tvQualDate = (TextView) v.findViewById(R.id.cvQualDate);
      tvQualDate.setOnClickListener(this);
  
      tvFront    = (TextView) v.findViewById(R.id.cvFrontPath);
      tvFront.setOnClickListener(this);
  
      tvBack     = (TextView) v.findViewById(R.id.cvBackPath);
      tvBack.setOnClickListener(this);
  
      ivFrontImg = (ImageView) v.findViewById(R.id.cvFrontImg);
      ivFrontImg.setOnClickListener(this);
  
      ivBackImg  = (ImageView) v.findViewById(R.id.cvBackImg);
      ivBackImg.setOnClickListener(this);
    } else {
      // The edit fields get no listeners. The user types into them, and updateCert reads them back
      // on save.
      edtOrg = (EditText) v.findViewById(R.id.ceOrg);
  
      edtMember = (EditText) v.findViewById(R.id.ceMemberNo);
  
      edtLevel = (EditText) v.findViewById(R.id.ceLevel);
  
      edtCertNo = (EditText) v.findViewById(R.id.ceCertNo);
  
      tvQualDate = (TextView) v.findViewById(R.id.ceQualDate);
      tvQualDate.setOnClickListener(this);
  
      tvFront    = (TextView) v.findViewById(R.id.ceFrontPath);
      tvFront.setOnClickListener(this);
  
      tvBack     = (TextView) v.findViewById(R.id.ceBackPath);
      tvBack.setOnClickListener(this);
  
      ivFrontImg = (ImageView) v.findViewById(R.id.ceFrontImg);
      ivFrontImg.setOnClickListener(this);
  
      ivBackImg  = (ImageView) v.findViewById(R.id.ceBackImg);
      ivBackImg.setOnClickListener(this);
    }
    v.setDrawingCacheEnabled(false);    
    
    return v;
  }

  /**
   * Fills the widgets in one of three ways: defaults for a new certificate, a database load for an
   * existing one, or the values saved by onSaveInstanceState.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    gApp = (DiveLogApp) getActivity().getApplication();

    /**
     *  Initialise the display  
     */
    if (savedInstanceState == null) {
      
      // For a new certificate: today's date in the CertListFrag format and the placeholder prompt
      // for both paths. showImage then draws the unavailable drawable for both.
      if (giActivity == CertsFragAct.ADD_CERT) {
        tvQualDate.setText(DateTime.getSysDate(CertListFrag.giDateFmtFlag));
        tvFront.setText(getResources().getString(R.string.sEnterImagePath));
        tvBack.setText(getResources().getString(R.string.sEnterImagePath));
        showImage();
      } else {
        // Loader id 2 runs onCreateLoader and onLoadFinished for row glRowId. onLoadFinished calls
        // showImage itself, so it is not called here.
        getActivity().getSupportLoaderManager().initLoader(2, null, this);        
      }
    } else {
      // Restores the keys written by onSaveInstanceState. In view mode a blank value is shown as
      // the unknown text. A value saved while it already read unknown comes back unchanged.
      String sTemp = "";
      if (giActivity == CertsFragAct.VIEW_CERT) {
        sTemp = savedInstanceState.getString("Organisation");
        if (sTemp.trim().isEmpty()) {
          tvOrg.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvOrg.setText(sTemp.trim());
        }
        sTemp = savedInstanceState.getString("MemberNo");
        if (sTemp.trim().isEmpty()) {
          tvMember.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvMember.setText(sTemp.trim());
        }
        sTemp = savedInstanceState.getString("Level");
        if (sTemp.trim().isEmpty()) {
          tvLevel.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvLevel.setText(sTemp.trim());
        }
        sTemp = savedInstanceState.getString("CertNo");
        if (sTemp.trim().isEmpty()) {
          tvCertNo.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvCertNo.setText(sTemp.trim());
        }
      } else {
        edtOrg.setText(savedInstanceState.getString("Organisation"));
        edtMember.setText(savedInstanceState.getString("MemberNo"));
        edtLevel.setText(savedInstanceState.getString("Level"));
        edtCertNo.setText(savedInstanceState.getString("CertNo"));        
      }
      // The saved text is already in display form and is passed through DateTime.formatDate with
      // the slash format. A blank date falls back to today.
      sTemp = savedInstanceState.getString("QualDate");
      if (sTemp.trim().isEmpty()) {
        tvQualDate.setText(DateTime.getSysDate(CertListFrag.giDateFmtFlag));
      } else {
        tvQualDate.setText(DateTime.formatDate(sTemp.trim(), DateTime.DDMMYYYY_SLASH_FMT));
      }
      // A blank saved path goes back to the placeholder prompt, which showImage and the save code
      // both read as "no image".
      sTemp = savedInstanceState.getString("PicFront");
      if (sTemp.trim().isEmpty()) {
        tvFront.setText(getResources().getString(R.string.sEnterImagePath));
      } else {
        tvFront.setText(sTemp.trim());
      }
      sTemp = savedInstanceState.getString("PicBack");
      if (sTemp.trim().isEmpty()) {
        tvBack.setText(getResources().getString(R.string.sEnterImagePath));
      } else {
        tvBack.setText(sTemp.trim());
      }
      showImage();
    }

    // Keeps this fragment instance across configuration changes. Also asks for onCreateOptionsMenu
    // to be called, so the save or delete menu appears.
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }
  
  /**
   * Fails at attach time with a ClassCastException if the host does not implement
   * CertEditFragDateListener, before any click can reach gDateListener.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    try {
      gDateListener = (CertEditFragDateListener)activity;
      mDate = Calendar.getInstance();
    } catch (ClassCastException e) {
      throw new ClassCastException(
      activity.toString() + " must implement DateDetailFragmentButtonListener in Activity");
    }
  }
  
  /**
   * Dispatches on the tapped view's id. Ids from both layouts share cases, so one switch serves
   * both modes.
   */
  public void onClick(View v) {
    switch(v.getId()) {
    case R.id.ceQualDate:
    case R.id.cvQualDate:
      Calendar cal = Calendar.getInstance();
      // Only a 10-character "dd/MM/yyyy" text is parsed. For example, "07/03/2015" gives day 7,
      // month index 2 (March, since Calendar months start at 0) and year 2015. Any other length
      // leaves cal at the current time.
      if (tvQualDate.getText().length() == 10) {
        String[] strDate = tvQualDate.getText().toString().split("/");
        int iYear = Integer.parseInt(strDate[2]);
        int iMonth = Integer.parseInt(strDate[1]) - 1;
        int iDay = Integer.parseInt(strDate[0]);
        cal.set(iYear, iMonth, iDay);
      }
      gDateListener.onSetDateButtonClicked(cal);
      break;
    // Every path and image tap, in either layout, opens the option-unavailable dialog.
    case R.id.ceFrontPath:
    case R.id.ceBackPath:
    case R.id.ceFrontImg:
    case R.id.ceBackImg:
    case R.id.cvFrontPath:
    case R.id.cvBackPath:
    case R.id.cvFrontImg:
    case R.id.cvBackImg:
      showOptionUnavail();
      break;
    // Each view-mode field fills the shared bundle with a title, one line, a maximum length of 50
    // and the current value. The unknown placeholder is turned back into "" so the dialog starts
    // empty. The dialog tag is the same key that updateField matches on.
    case R.id.cvOrg:
      bundle.putString("DlgTitle", getResources().getString(R.string.strOrganisation));
      bundle.putInt("DlgLines", 1);
      bundle.putInt("DlgMaxLen", 50);
      if (tvOrg.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
        bundle.putString("DlgValue", "");
      } else {
        bundle.putString("DlgValue", tvOrg.getText().toString());
      }
      showEditDialog("Organisation", bundle);
      break;
    case R.id.cvMemberNo:
      bundle.putString("DlgTitle", getResources().getString(R.string.strMemberNo));
      bundle.putInt("DlgLines", 1);
      bundle.putInt("DlgMaxLen", 50);
      if (tvMember.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
        bundle.putString("DlgValue", "");
      } else {
        bundle.putString("DlgValue", tvMember.getText().toString());
      }
      showEditDialog("MemberNo", bundle);
      break;
    case R.id.cvLevel:
      bundle.putString("DlgTitle", getResources().getString(R.string.strLevel));
      bundle.putInt("DlgLines", 1);
      bundle.putInt("DlgMaxLen", 50);
      if (tvLevel.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
        bundle.putString("DlgValue", "");
      } else {
        bundle.putString("DlgValue", tvLevel.getText().toString());
      }
      showEditDialog("Level", bundle);
      break;
    case R.id.cvCertNo:
      bundle.putString("DlgTitle", getResources().getString(R.string.strCertNo));
      bundle.putInt("DlgLines", 1);
      bundle.putInt("DlgMaxLen", 50);
      if (tvCertNo.getText().toString().compareTo(getResources().getString(R.string.sUnknown)) == 0) {
        bundle.putString("DlgValue", "");
      } else {
        bundle.putString("DlgValue", tvCertNo.getText().toString());
      }
      showEditDialog("CertNo", bundle);
      break;
    default:
      break;
    }
  }
  
  /**
   * Shows an AlertEditDialog through the activity's support FragmentManager, with the given bundle
   * as its arguments and the tag identifying the field.
   */
  public void showEditDialog(String tag, Bundle bundle) {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    AlertEditDialog edtDlg = new AlertEditDialog();
    edtDlg.setArguments(bundle);
    edtDlg.show(fm, tag);
  }

  
  /**
   * In VIEW_CERT the chosen date is shown and written to the row at once. In other modes it is
   * only shown, and updateCert saves it later.
   */
  public void updateDate(Calendar date) {
    if (giActivity == CertsFragAct.VIEW_CERT) {
      // MONTH is zero based, so 1 is added before formatting. DDMMYYYY_SLASH_FMT is the same
      // display form that onClick and updateData split on "/".
      tvQualDate.setText(DateTime.formatDate(
          date.get(Calendar.DAY_OF_MONTH),
          date.get(Calendar.MONTH) + 1,
          date.get(Calendar.YEAR), DateTime.DDMMYYYY_SLASH_FMT));
      // updateData splits this freshly formatted text on "/", so it depends on the slash format
      // used just above.
      updateData(tvQualDate.getText().toString(), QUAL_DATE);
    } else {
      tvQualDate.setText(DateTime.formatDate(
          date.get(Calendar.DAY_OF_MONTH),
          date.get(Calendar.MONTH) + 1,
          date.get(Calendar.YEAR), DateTime.DDMMYYYY_SLASH_FMT));
    }
  }
    
  /**
   * In view mode each change is written straight to the row and a blank value shows "unknown". In
   * edit mode only the EditText changes, except "CertNo", which calls updateData in every mode.
   */
  public void updateField(String tag, String inpText) {
    if (tag.equals("Organisation")) {
      if (giActivity == CertsFragAct.VIEW_CERT) {
        updateData(inpText, QUAL_ORG);
        // Blank or whitespace-only input is stored as given, but the TextView shows the unknown
        // text instead.
        if (inpText.trim().length() < 1) {
          tvOrg.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvOrg.setText(inpText);          
        }
      } else {
        edtOrg.setText(inpText);        
      }
    } else if (tag.equals("MemberNo")) {
      if (giActivity == CertsFragAct.VIEW_CERT) {
        updateData(inpText, MEMBER_NO);
        if (inpText.trim().length() < 1) {
          tvMember.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvMember.setText(inpText);          
        }
      } else {
        edtMember.setText(inpText);        
      }
    } else if (tag.equals("Level")) {
      if (giActivity == CertsFragAct.VIEW_CERT) {
        updateData(inpText, QUAL_LEVEL);
        if (inpText.trim().length() < 1) {
          tvLevel.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvLevel.setText(inpText);          
        }
      } else {
        edtLevel.setText(inpText);        
      }
    } else if (tag.equals("CertNo")) {
      // Unlike the other tags, CertNo reaches updateData before the mode check. So a row update
      // against glRowId also runs in edit modes, besides setting the EditText.
      updateData(inpText, CERT_NO);
      if (giActivity == CertsFragAct.VIEW_CERT) {
        if (inpText.trim().length() < 1) {
          tvCertNo.setText(getResources().getString(R.string.sUnknown));
        } else {
          tvCertNo.setText(inpText);          
        }
      } else {
        edtCertNo.setText(inpText);
      }
    }
  }

  /**
   * Builds a one-column ContentValues for iField and updates the row whose id ends the certificate
   * URI. The saving toast appears before the update runs. An unmatched iField leaves cv empty, and
   * it still reaches update.
   */
  public void updateData(String strData, int iField) {    
    ContentValues   cv = new ContentValues();
    Messages.shortToast(getActivity(), getResources().getString(R.string.sSavingData));
    Uri updUri = Uri.parse(DbProvider.CERTIFICATE_CONTENT_URI + "/" + glRowId);
    
    switch(iField) {
    // Update the "Organisation" field
    case QUAL_ORG:
      cv.put("Organisation", strData);
      break;
    case MEMBER_NO:
      cv.put("MemberNo", strData);
      break;
    case QUAL_LEVEL:
      cv.put("Level", strData);
      break;
    case QUAL_DATE:
      // The display date is split as day/month/year and passed on in that order. YYYYMMDD_FMT is
      // the form stored in the QualDate column, and DDMMYYYY_SLASH_FMT is the form shown on screen.
      String[] strDate = strData.split("/");
      // For "07/03/2015" the parts give day 7, month 3 and year 2015, which formatDate renders
      // with YYYYMMDD_FMT for storage.
      String strRevDate = DateTime.formatDate(
          Integer.parseInt(strDate[0]), 
          Integer.parseInt(strDate[1]), 
          Integer.parseInt(strDate[2]), DateTime.YYYYMMDD_FMT);
      cv.put("QualDate", strRevDate);
      break;
    case CERT_NO:
      cv.put("CertNo", strData);
      break;
    case CERT_IMAGE_FRONT:
      // The placeholder prompt is stored as "", so the column never holds the prompt text.
      if (strData.trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
        cv.put("PicFront", "");        
      } else {
        cv.put("PicFront", strData);      
      }
      break;
    case CERT_IMAGE_BACK:
      if (strData.trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
        cv.put("PicBack", "");
      } else {
        cv.put("PicBack", strData);
      }
      break;
    default:
      break;
    }
    // No selection is passed, so the row is chosen only by the id appended to the URI.
    getActivity().getContentResolver().update(updUri, cv, null, null);
  }

  /*
   * Delete the Certificate
   */
  public void deleteCert() {
    // A confirmation that cannot be dismissed by back or outside taps. Yes deletes and closes the
    // screen; No only closes the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getResources().getString(R.string.strDelCertText))
           .setCancelable(false)
           .setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                Messages.shortToast(getActivity(),
                    getResources().getString(R.string.sDeletingData));

                // The row is named both by the id on the URI and by an "_id = " selection.
                Uri updUri = Uri.parse(DbProvider.CERTIFICATE_CONTENT_URI +  "/" + glRowId);
                String where = "_id = " + glRowId;
                getActivity().getContentResolver().delete(updUri, where, null);

                dialog.cancel();
                // Finishing happens after the delete call returns, so the caller's screen is shown
                // once the row is gone.
                getActivity().finish();
              }
            })
           .setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /*
   * Validate the Certificate fields before saving
   */
  public void checkCertUpdate() {
    // Organisation, level and date are checked in that order. The first empty one gets a long
    // toast and the focus, and nothing is saved. Member and certificate numbers may be blank.
    if (edtOrg.length() == 0) {
      Messages.longToast(getActivity(), getResources().getString(R.string.sCertErr01));
      edtOrg.requestFocus();
    } else if (edtLevel.length() == 0) {
      Messages.longToast(getActivity(), getResources().getString(R.string.sCertErr02));
      edtLevel.requestFocus();      
    } else if (tvQualDate.length() == 0) {
      Messages.longToast(getActivity(), getResources().getString(R.string.sCertErr03));
      tvQualDate.requestFocus();      
    } else {
      updateCert();
    }
  }

  /**
   * Gathers every edit-mode field into one ContentValues, converts the date to storage form and
   * turns placeholder paths into "". It writes once, then finishes the activity.
   */
  public void updateCert() {
    ContentValues   cv = new ContentValues();
    cv.put("Organisation", edtOrg.getText().toString());
    cv.put("MemberNo",     edtMember.getText().toString());
    cv.put("Level",        edtLevel.getText().toString());
    // Text shorter than 8 characters is stored as an empty date. "1/1/2015", the shortest slash
    // form with a four-digit year, is exactly 8, and "07/03/2015" splits into 7, 3, 2015.
    if (tvQualDate.length() >= 8) {
      String[] strDate = tvQualDate.getText().toString().split("/");
      String strRevDate = DateTime.formatDate(
          Integer.parseInt(strDate[0]), 
          Integer.parseInt(strDate[1]), 
          Integer.parseInt(strDate[2]), DateTime.YYYYMMDD_FMT);
      cv.put("QualDate", strRevDate);    	
    } else {
      cv.put("QualDate",   "");    	
    }
    cv.put("CertNo",       edtCertNo.getText().toString());
    if (tvFront.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
      cv.put("PicFront", "");
    } else {
      cv.put("PicFront", tvFront.getText().toString());      
    }
    if (tvBack.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
      cv.put("PicBack", "");
    } else {
      cv.put("PicBack", tvBack.getText().toString());      
    }
    
    Messages.shortToast(getActivity(), getResources().getString(R.string.sSavingData));
    // Only EDIT_CERT updates the row at glRowId. Every other edit mode inserts a new certificate.
    if (giActivity == CertsFragAct.EDIT_CERT) {
      // then this is an update, use the UPDATE method of ContentProvider
      Uri updUri = Uri.parse(DbProvider.CERTIFICATE_CONTENT_URI + "/" + glRowId);
      getActivity().getContentResolver().update(updUri, cv, null, null);
    } else {
      // then this is an insert, use the INSERT method of ContentProvider
      getActivity().getContentResolver().insert(DbProvider.CERTIFICATE_CONTENT_URI, cv);
    }
    // The activity closes after either write with no result set, so the caller sees the change
    // only by reloading.
    getActivity().finish();
  }
    
  /**
   * Ignores id and args and always queries the full certificate URI for all columns, with a
   * selection on _id equal to glRowId.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
  // Construct the necessary criteria selection statement
  String selection = "_id = " + glRowId;
  return new CursorLoader(getActivity(), DbProvider.CERTIFICATE_CONTENT_URI,
           null, selection, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    String sTemp;
    // A null or empty cursor leaves every widget untouched, and showImage still runs below. Only
    // the first row is read.
    if ((data != null) && (data.getCount() > 0)) {
      data.moveToFirst();

      // Organisation Name
      if (data.isNull(data.getColumnIndex("Organisation"))) {
        sTemp = getResources().getString(R.string.sUnknown);
      } else {
        sTemp = data.getString(data.getColumnIndex("Organisation"));          
      }
      if (sTemp.trim().length() < 1) {
        // In edit mode a blank column leaves the EditText as it is. A NULL column has already
        // become the "unknown" text, so it shows in the EditText too.
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvOrg.setText(getResources().getString(R.string.sUnknown));          
        }
      } else {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvOrg.setText(sTemp);          
        } else {
          edtOrg.setText(sTemp);          
        }
      }
      
      // Member Number
      if (data.isNull(data.getColumnIndex("MemberNo"))) {
        sTemp = getResources().getString(R.string.sUnknown);
      } else {
        sTemp = data.getString(data.getColumnIndex("MemberNo"));          
      }
      if (sTemp.trim().length() < 1) {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvMember.setText(getResources().getString(R.string.sUnknown));          
        }
      } else {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvMember.setText(sTemp);          
        } else {
          edtMember.setText(sTemp);          
        }
      }
      
      // Certificate Level
      if (data.isNull(data.getColumnIndex("Level"))) {
        sTemp = getResources().getString(R.string.sUnknown);
      } else {
        sTemp = data.getString(data.getColumnIndex("Level"));          
      }
      if (sTemp.trim().length() < 1) {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvLevel.setText(getResources().getString(R.string.sUnknown));          
        }
      } else {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvLevel.setText(sTemp);          
        } else {
          edtLevel.setText(sTemp);          
        }
      }

      // Certificate Date
      if (data.isNull(data.getColumnIndex("QualDate"))) {
        tvQualDate.setText(getResources().getString(R.string.sUnknownDate));
      } else {
        // Only an 8-character value, the YYYYMMDD storage form, is converted to display form.
        // NULL, "" or any other length shows the unknown-date text.
        if (data.getString(data.getColumnIndex("QualDate")).length() == 8) {
          tvQualDate.setText(DateTime.formatDate(
              data.getString(data.getColumnIndex("QualDate")), DateTime.DDMMYYYY_SLASH_FMT));
        } else {
          tvQualDate.setText(getResources().getString(R.string.sUnknownDate));          
        }
      }

      // Certificate Number
      if (data.isNull(data.getColumnIndex("CertNo"))) {
        sTemp = getResources().getString(R.string.sUnknown);
      } else {
        sTemp = data.getString(data.getColumnIndex("CertNo"));          
      }
      if (sTemp.trim().length() < 1) {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvCertNo.setText(getResources().getString(R.string.sUnknown));                    
        }
      } else {
        if (giActivity == CertsFragAct.VIEW_CERT) {
          tvCertNo.setText(sTemp);                    
        } else {
          edtCertNo.setText(sTemp);          
        }
      } 
      
      // Front Photo
      if (data.isNull(data.getColumnIndex("PicFront"))) {
        tvFront.setText(getResources().getString(R.string.sEnterImagePath));
      } else {
        tvFront.setText(data.getString(data.getColumnIndex("PicFront")));
      }
      if (tvFront.getText().toString().trim().length() < 1) {
        tvFront.setText(getResources().getString(R.string.sEnterImagePath));
      }
      
      // Back Photo
      if (data.isNull(data.getColumnIndex("PicBack"))) {
        tvBack.setText(getResources().getString(R.string.sEnterImagePath));
      } else {
        tvBack.setText(data.getString(data.getColumnIndex("PicBack")));
      }
      if (tvBack.getText().toString().trim().length() < 1) {
        tvBack.setText(getResources().getString(R.string.sEnterImagePath));        
      }
    }
    
    // Runs even when no row came back, drawing from whatever text the path TextViews hold.
    showImage();
  }

  /**
   * The cursor is never stored in a field, so there is nothing to drop when the loader resets.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }
  
  /**
   * Only RESULT_OK with request code CERT_IMAGE_FRONT or CERT_IMAGE_BACK is handled. The new path
   * comes from the "SELECTED_PATH" extra. View mode saves it at once, edit modes wait for
   * updateCert, and showImage redraws either way.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (resultCode == Activity.RESULT_OK) {

      switch (requestCode) {
      case CERT_IMAGE_FRONT:
        if(data.hasExtra("SELECTED_PATH")) {
          tvFront.setText(data.getExtras().getString("SELECTED_PATH"));
          if (giActivity == CertsFragAct.VIEW_CERT) {
            updateData(tvFront.getText().toString(), CERT_IMAGE_FRONT);
          }
        }
        showImage();      	
        break;
      case CERT_IMAGE_BACK:
        if(data.hasExtra("SELECTED_PATH")) {
          tvBack.setText(data.getExtras().getString("SELECTED_PATH"));
          if (giActivity == CertsFragAct.VIEW_CERT) {
            updateData(tvBack.getText().toString(), CERT_IMAGE_BACK);
          }
        }
        showImage();      	
        break;
      } 
    }
  }
  
  /*
   * Display the images of the certificate (if available) on the
   * certificate screen.
   */  
  protected void showImage() {
    // Downsample the image by a power of two if it is larger than the screen
    Bitmap bm = null;
    // o reads only the image bounds, and o2 decodes the pixels. Both are reused for the back
    // image, and o2.inSampleSize is set again before each decode.
    BitmapFactory.Options o  = new BitmapFactory.Options();
    BitmapFactory.Options o2 = new BitmapFactory.Options();
    
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    
    // Begin processing the first image that may have been defined
    if (tvFront.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
      ivFrontImg.setImageResource(R.drawable.unavailable);
    } else {
      File fImg = new File(tvFront.getText().toString().trim());
      // A path that does not exist or cannot be read falls back to the same unavailable drawable
      // as the placeholder.
      if (fImg.exists() && fImg.canRead()) {
        // A scale of 1 decodes at full size, which happens when the image fits the screen in both
        // dimensions.
        int scale = 1;
        
        // Determine image dimensions without decoding the pixels
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fImg.getAbsolutePath(), o);

        if ((o.outHeight > metrics.heightPixels) || (o.outWidth > metrics.widthPixels)) {
          // The rounded base-2 log of the longest side over the screen width becomes the
          // power-of-two sample size. For example, a 3264x2448 image on a 720-pixel-wide screen
          // gives log2(3264/720) ≈ 2.18, which rounds to 2, so scale is 4 and the decode is
          // 816x612. Only widthPixels enters the ratio, even when the height triggered the check.
          scale = (int) Math.pow(2, (int) Math.round(Math.log(metrics.widthPixels / 
              (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }        
        o2.inSampleSize = scale;
        bm = BitmapFactory.decodeFile(fImg.getAbsolutePath(), o2);
        ivFrontImg.setImageBitmap(bm);
        ivFrontImg.setAdjustViewBounds(false);
        // FIT_XY stretches the bitmap to the view's exact bounds without keeping its aspect ratio.
        ivFrontImg.setScaleType(ImageView.ScaleType.FIT_XY);
      } else {
        ivFrontImg.setImageResource(R.drawable.unavailable);
      }
    }
    
    // Start processing the second image  
    if (tvBack.getText().toString().trim().compareTo(getResources().getString(R.string.sEnterImagePath)) == 0) {
      ivBackImg.setImageResource(R.drawable.unavailable);
    } else {
      File fImg = new File(tvBack.getText().toString().trim());
      if (fImg.exists() && fImg.canRead()) {
        int scale = 1;
        // Determine image dimensions without decoding the pixels
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fImg.getAbsolutePath(), o);

        if ((o.outHeight > metrics.heightPixels) || (o.outWidth > metrics.widthPixels)) {
          // Same sample-size calculation as for the front image, using the back image's bounds.
          scale = (int) Math.pow(2, (int) Math.round(Math.log(metrics.widthPixels / 
              (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }        
        o2.inSampleSize = scale;
        bm = BitmapFactory.decodeFile(fImg.getAbsolutePath(), o2);
        ivBackImg.setImageBitmap(bm);
        ivBackImg.setAdjustViewBounds(false);
        ivBackImg.setScaleType(ImageView.ScaleType.FIT_XY);
      } else {
        ivBackImg.setImageResource(R.drawable.unavailable);
      }
    }
  }

  public void showOptionUnavail() {
    // A dialog that cannot be dismissed by back or outside taps. Yes opens a Google Play listing
    // through ACTION_VIEW, and No only closes it.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.strUnlicensedDialogTitle);
    builder.setMessage(R.string.strOptionUnavailable);
    builder.setCancelable(false);
    builder.setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
         Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
         startActivity(marketIntent);
         dialog.cancel();
      }
    });
    builder.setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // View mode gets the delete menu and every other mode gets the save menu, each with an Amazon
    // variant when COMPILE_TYPE is 1.
    if (giActivity == CertsFragAct.VIEW_CERT) {
      if (DiveLogApp.COMPILE_TYPE==1) {
        inflater.inflate(R.menu.delmenu_amazon, menu);
      }
      else {
        inflater.inflate(R.menu.delmenu, menu);
      }
    } else {
      if (DiveLogApp.COMPILE_TYPE==1) {
        inflater.inflate(R.menu.savemenu_amazon, menu);
      }
      else {
        inflater.inflate(R.menu.savemenu, menu);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Returns true for every item, including ids not listed here. "buy" opens the Amazon store
    // link when COMPILE_TYPE is 1 and the Google Play link otherwise.
    switch(item.getItemId()) {
    case R.id.del:
      deleteCert();
      break;
    case R.id.save:
      // updateCert() closes the activity once the certificate is saved
      checkCertUpdate();
      break;
    case R.id.buy:
      Intent i = new Intent(Intent.ACTION_VIEW);
      if (DiveLogApp.COMPILE_TYPE == 1)
        i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
      else
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
      startActivity(i);
      break;
    case R.id.info:
      i = new Intent(getActivity(), Info.class);
      startActivity(i);
      break;
    case R.id.help:
      // HELP_PAGE is added to the shared bundle, so any dialog keys left in it from onClick are
      // also sent as extras to the help screen.
      bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.PERSONAL_IDX);
      i = new Intent(getActivity(), HelpTabFrag.class);
      i.putExtras(bundle);
      startActivity(i);
      break;
    }
    return true;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Every mode but VIEW_CERT has the edit layout and saves its EditTexts. VIEW_CERT saves the
    // view TextViews.
    if (giActivity != CertsFragAct.VIEW_CERT) {
      outState.putString("Organisation", edtOrg.getText().toString());
      outState.putString("MemberNo",     edtMember.getText().toString());
      outState.putString("Level",        edtLevel.getText().toString());
      outState.putString("CertNo",       edtCertNo.getText().toString());
    } else {
      outState.putString("Organisation", tvOrg.getText().toString());
      outState.putString("MemberNo",     tvMember.getText().toString());
      outState.putString("Level",        tvLevel.getText().toString());
      outState.putString("CertNo",       tvCertNo.getText().toString());
    }

    // The date and both paths are saved exactly as displayed, placeholders included.
    // onActivityCreated maps blank values back when restoring.
    outState.putString("QualDate",     tvQualDate.getText().toString());
    outState.putString("PicFront",     tvFront.getText().toString());
    outState.putString("PicBack",      tvBack.getText().toString());
  }
  
  /**
   * Resume the advertising refresh, only used with Millennial Media
   */
  @Override
  public void onResume() {
  	super.onResume();
  	// The null check covers the Amazon build, where no refresh handler is created.
  	if (handler != null) {
      handler.onResume();	
  	} 
  }

  /**
   * Pause the advertising
   */
  @Override
  public void onPause() {
    super.onPause();
    // Pauses ad refresh only when the Millennial Media handler exists.
    if (handler != null) {
      handler.onPause();
    } 
  }
  
}
