/*
 * Asks the user for one text value in an alert dialog and returns it to the host activity through
 * AlertEditListener. The title, line count, length limit and preset text come from the fragment
 * arguments, which are read in onCreate. onCreateDialog then configures the EditText from those
 * fields. Save passes the fragment tag with the text, so one host can tell several of these
 * dialogs apart; Cancel closes the dialog without a callback.
 */
package org.valnolio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class AlertEditDialog extends DialogFragment {
	
	public interface AlertEditListener {
	    void onAlertEditFinish(String sTag, String sUserInput);
	}

	String gsTitle, gsValue;
	int giLines,giMaxLen;
	EditText etInput;

	/**
	 * The activity this dialog is attached to.
	 */
	AlertEditListener alertEditListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Arguments must be set before the dialog is shown, because a null bundle makes the next
	    // line throw. Missing keys fall back to 1 line and 50 characters, with a null title and
	    // value.
	    Bundle bundle = getArguments();
	    gsTitle=bundle.getString("DlgTitle");
	    giLines=bundle.getInt("DlgLines", 1);
	    giMaxLen=bundle.getInt("DlgMaxLen", 50);
	    gsValue=bundle.getString("DlgValue");
	    super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	    View v;
	    InputFilter[] filter= new InputFilter[1];
	    
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    
	    v=inflater.inflate(R.layout.alerteditdlg, null);
	    etInput=(EditText)v.findViewById(R.id.etInput);
	    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

	    b.setTitle(gsTitle)
		    .setView(v)
		    .setCancelable(true)
		    .setPositiveButton(getResources().getString(R.string.sSave),
				    new DialogInterface.OnClickListener() {
		    	public void onClick(
		    						DialogInterface dialog,
		    						int which) {
		            EditText etInp = (EditText)v.findViewById(R.id.etInput);
		            // The tag given when the dialog was shown tells the host which request this
		            // result answers.
		            alertEditListener.onAlertEditFinish(AlertEditDialog.this.getTag(), etInp.getText().toString());
		            dialog.dismiss();
		    	}
		    })
			.setNegativeButton(getResources().getString(R.string.sCancel),
			    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 dialog.cancel();
					}
			    });

		    etInput.setLines(giLines);
		    // Top-left gravity makes multi-line text start at the top of the box instead of being
		    // centred.
		    etInput.setGravity(Gravity.TOP | Gravity.LEFT);
		    
	        // Limits input to giMaxLen characters. The filter is set before setText, so a longer
	        // preset value is cut to that length too.
	        filter[0] = new InputFilter.LengthFilter(giMaxLen);
	        etInput.setFilters(filter);
	        
	        // More than one line allows newlines and capitalises sentences; a single line
	        // capitalises each word instead.
	        if (giLines>1)// multi line
	        	etInput.setInputType(InputType.TYPE_CLASS_TEXT |
	                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
	                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	        else
	        	etInput.setInputType(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    	
	        etInput.setText(gsValue);
	        etInput.requestFocus();

	    return b.create();

	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// Throws if the host does not implement AlertEditListener, so the Save handler can
	    	// call the listener without a check.
	    	alertEditListener = (AlertEditListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement AlertEditListener");
	    }
	}
}
