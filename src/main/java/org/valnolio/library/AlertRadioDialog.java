package org.valnolio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Single-choice list; the chosen index goes to the host activity through AlertRadioListener,
 * together with this fragment's tag.
 */
public class AlertRadioDialog extends DialogFragment {

	// Defines an interface that must be implemented by any other classes the
	// callers wish to receive response from the dialog
	public interface AlertRadioListener {
		void onAlertRadioFinish(String tag, int which);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Each dialog reports to the activity it is attached to.
			alertRadioListener = (AlertRadioListener) activity;
		}
		catch (ClassCastException e) {
			// Activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement AlertRadioListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int iPosn;
		String[] sItems;
		String sTitle;
		
		/**	SHOW RADIO BUTTON DIALOG 	
         * Arguments passed in by the caller:
         *    DlgTitle  - dialog title
         *    DlgItems  - items in the radio button list
         *    DlgArrIdx - current selection (defaults to 0)
         */

		Bundle bundle = getArguments();
		// getInt returns 0 when DlgArrIdx is absent, so the first item starts selected.
		iPosn = bundle.getInt("DlgArrIdx");
		sTitle = bundle.getString("DlgTitle");
		sItems = bundle.getStringArray("DlgItems");

		// Create the dialog box
		// From Activity pass through context
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(sTitle);

		builder.setSingleChoiceItems(sItems, iPosn,
			new DialogInterface.OnClickListener() {
				
			// Tapping an item reports it and closes the dialog at once; there is no confirm step.
			public void onClick(DialogInterface dialog, int which) {
				// Trigger method in activity and pass name of the current tag and selected position   
				alertRadioListener.onAlertRadioFinish(getTag(), which);
				// Close the menu dialog and allow activity to display new value
				dialog.dismiss();
			}
				
		});
		
		return  builder.create();
	}

    // Establish the listener
    AlertRadioListener alertRadioListener;
}
