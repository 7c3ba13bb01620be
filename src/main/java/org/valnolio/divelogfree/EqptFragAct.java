package org.valnolio.divelogfree;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Calendar;

import org.valnolio.library.AlertEditDialog;
import org.valnolio.library.AlertNumberDialog;
import org.valnolio.library.DateDialogFragment;

// -------------------------------------------------------------------------------------------------
/**
 * Displays a fragment that shows fields for displaying dive equipment items that can be saved to a
 *	dive logbook.  Based on calling activity can be used as an ADD, EDIT or VIEW screen.
 *
 *	@see EqptDetsFrag
 */
public class EqptFragAct extends FragmentActivity implements AlertEditDialog.AlertEditListener,
		EqptDetsFrag.EqptPurchDateListener, EqptDetsFrag.EqptLastSvcDateListener, EqptDetsFrag.EqptNextSvcDateListener,
		AlertNumberDialog.AlertNumberListener {
	public static final String TAG			= "EqptFragAct";
	public static final String EQPT_ACTID	= "EqptActId";
    public static final int LIST_EQPT 		= 0;
    public static final int ADD_EQPT 		= 1;
    public static final int EDIT_EQPT 		= 2;
    public static final int VIEW_EQPT 		= 3;
    
	/**
	 * Static, so it holds the mode of the most recently created instance.
	 */
	private static int giActivity = 0;
	
	/***********************************************************************************************
	 * Reads the passed activity id, sets the layout and adds the details fragment when the activity
	 *	is not being restored.
	 ***/
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);        
        // getExtras() is dereferenced directly, so this activity must always be started with
        // extras; a missing key defaults to LIST_EQPT.
        giActivity = getIntent().getExtras().getInt(EQPT_ACTID, EqptFragAct.LIST_EQPT);
         
        setContentView(R.layout.eqptfragact);  // Create EqptFragAct layout

        // Creating the Details Fragment
        if (icicle == null) {
          FragmentManager fragmentManager = getSupportFragmentManager();  
          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
          EqptDetsFrag f1 = new EqptDetsFrag();
          fragmentTransaction.add(R.id.eqptfrags, f1);
          fragmentTransaction.commit();
        }
    }

    /***********************************************************************************************
	 * AlertEditDialog interface
	 *	Updates the Details Fragment when an edit dialog fragment returns.
	 *
	 *	@param tag - The tag of the dialog calling for the edit
	 *	@param inputText - The String input by the user from the EditText
	 ***/
	@Override
	public void onAlertEditFinish(String tag, String inputText) {
		// Looked up by container id on each callback rather than held, so it is the instance that
		// exists after any recreation.
		EqptDetsFrag f = (EqptDetsFrag) getSupportFragmentManager().findFragmentById(R.id.eqptfrags);
		f.updateField(tag, inputText);
	}

    /***********************************************************************************************
	 * AlertNumberDialog interface
	 *	Updates the Details Fragment when a number dialog fragment returns.
	 *
	 *	@param tag - The tag of the dialog calling for the edit
	 *	@param rtn - The String input by the user
	 ***/
	@Override
	public void onAlertNumberFinish(String tag, String rtn) {
		EqptDetsFrag f = (EqptDetsFrag) getSupportFragmentManager().findFragmentById(R.id.eqptfrags);
		f.updateField(tag, rtn);
	}

    /***********************************************************************************************
	 * Purchase Date Button interface
	 *	Opens up a DateDialogFragment for selection of the date.  When the DateDialogFragment
	 *	returns the user selected date, this date is updated on the details fragment.
	 ***/
	@Override
	public void onPurchDateButtonClicked(Calendar date) {
		// Each date dialog has its own tag and field code: purchase uses EqptDetsFrag.PURCH_DATE,
		// last service LAST_SERV, next service NEXT_SERV.
		final DateDialogFragment ddf = DateDialogFragment.newInstance(this, R.string.strPurchDate, date);

		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				EqptDetsFrag f = (EqptDetsFrag) getSupportFragmentManager().findFragmentById(R.id.eqptfrags);
				f.updateDate(date, EqptDetsFrag.PURCH_DATE);				
			}
		});
		ddf.show(getSupportFragmentManager(), "PurchDate");
	}

    /***********************************************************************************************
	 * Last Service Date Button interface
	 *	Opens up a DateDialogFragment for selection of the date.  When the DateDialogFragment
	 *	returns the user selected date, this date is updated on the details fragment.
	 ***/
	@Override
	public void onLastSvcDateButtonClicked(Calendar date) {
		final DateDialogFragment ddf = DateDialogFragment.newInstance(this, R.string.strLastService, date);

		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				EqptDetsFrag f = (EqptDetsFrag) getSupportFragmentManager().findFragmentById(R.id.eqptfrags);
				f.updateDate(date, EqptDetsFrag.LAST_SERV);				
			}
		});
	    ddf.show(getSupportFragmentManager(), "LastService");
	}

    /***********************************************************************************************
	 * Next Service Date Button interface
	 *	Opens up a DateDialogFragment for selection of the date.  When the DateDialogFragment
	 *	returns the user selected date, this date is updated on the details fragment.
	 ***/
	@Override
	public void onNextSvcDateButtonClicked(Calendar date) {
		final DateDialogFragment ddf = DateDialogFragment.newInstance(this, R.string.strNextService, date);

		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				EqptDetsFrag f = (EqptDetsFrag) getSupportFragmentManager().findFragmentById(R.id.eqptfrags);
				f.updateDate(date, EqptDetsFrag.NEXT_SERV);				
			}
		});
	    ddf.show(getSupportFragmentManager(), "NextService");
	}
	
	/***********************************************************************************************
	 * Default android interface
	 *						
	 ***/
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
