package org.valnolio.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Dialog with an on-screen keypad that fills up to five single-digit fields. The result goes to
 * the host activity through AlertNumberListener, together with this fragment's tag.
 */
public class AlertNumberDialog extends DialogFragment {

	// Defines an interface that must be implemented by any other classes the
	// callers wish to receive response from the dialog
	public interface AlertNumberListener {
		public void onAlertNumberFinish(String tag, String sResponse);
	}
	
	// Identifiers for the input fields of the number pad (must align with number_pad.xml)
	static final int INP_HUNDRED = 0;
	static final int INP_TENS = 1;
	static final int INP_UNITS = 2;
	static final int INP_DECUNIT = 3;
	static final int INP_DECTEN = 4;
	
	// Define variables used throughout class
	private String gsTitle; // Dialog title - in 'singular' form
	private int giWholeNo;	// Number of whole units
	private int giDecimals; // Number of decimals (0, 1, 2)
	private boolean gbNegativeAllowed; // Whether negative numbers are allowed
	private int gCurrentInputField; // Which number field currently has focus 
	private String gsValues; 	// String holding current values
	private String gsSeperator;

	// Define variables used only within class
	View savedView; // Used to find controls in the onTouch listeners
	
	// UI controls
	private EditText etHun;
	private EditText etTen;
	private EditText etUnit;
	private EditText etDecUnit;
	private EditText etDecTen;
	private TextView tvSeperator;
	private CheckBox cbNegative;
	// Buttons to hold selection
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btnSave;
	private Button btnCancel;

	// Define listener to call on any of the edittext fields
	View.OnTouchListener fieldTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Touching a digit field makes it the target for the next keypad digit and reapplies
			// the keypad limits for it.
			int viewId = view.getId();

			if (viewId ==  R.id.edtHun) {
				gCurrentInputField = INP_HUNDRED;
				view.findViewById(R.id.edtHun).requestFocus();
				initButtons();
			}
			else if (viewId == R.id.edtTen) {
				gCurrentInputField = INP_TENS;
				view.findViewById(R.id.edtTen).requestFocus();
				initButtons();
			}
			else if (viewId ==  R.id.edtUnit) {
				gCurrentInputField = INP_UNITS;
				view.findViewById(R.id.edtUnit).requestFocus();
				initButtons();
			}
			else if (viewId ==  R.id.edtDecUnit) {
				gCurrentInputField = INP_DECUNIT;
				view.findViewById(R.id.edtDecUnit).requestFocus();
				initButtons();
			}
			else if (viewId == R.id.edtDecTen) {
				gCurrentInputField = INP_DECTEN;
				view.findViewById(R.id.edtDecTen).requestFocus();
				initButtons();
			}
			
			// Returning true consumes the touch, so the EditText's own touch handling does not
			// run.
			return true;
		}
	};

	// Define listener to call on any of the number-pad buttons  
	View.OnTouchListener btnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int viewId = view.getId();
			String sAmount;
			
			if (viewId ==  R.id.btnNum0Id) {
				sAmount = "0";
				// Digits are written only on ACTION_DOWN, so one press enters one digit even
				// though the listener also sees the up event.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum1Id) {
				sAmount = "1";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum2Id) {
				sAmount = "2";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum3Id) {
				sAmount = "3";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum4Id) {
				sAmount = "4";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum5Id) {
				sAmount = "5";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum6Id) {
				sAmount = "6";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum7Id) {
				sAmount = "7";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum8Id) {
				sAmount = "8";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnNum9Id) {
				sAmount = "9";
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
					updateField(sAmount);
			}
			else if (viewId ==  R.id.btnSave) {
				// On save, update the activity based on the values in the fields
				AlertNumberDialog.this.getDialog().dismiss();
				String rtnString = getRtnString();
				// Use the Tag value to identify the field in the activity
				alertNumberListener.onAlertNumberFinish(getTag(), rtnString );
			} 
			else if (viewId ==  R.id.btnCancel) {
				// On cancel, just close the dialog (starting values in activity will be unchanged )
				AlertNumberDialog.this.getDialog().cancel();
			}
			
			// Returning false lets the button run its own touch handling as well.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetch arguments from bundle and store them 
		Bundle bundle = getArguments();
		// DlgValue and DlgSeperator have no defaults, and initFields and onCreateDialog call
		// methods on both, so callers must pass them.
		gsTitle = bundle.getString("DlgTitle");
		giWholeNo = bundle.getInt("WholeNo", 1); // Set to 1 if not passed
		giDecimals = bundle.getInt("DlgDecimals", 0); // Set to 0 if not passed
		gsValues = bundle.getString("DlgValue");
		gsSeperator = bundle.getString("DlgSeperator");
		gbNegativeAllowed = bundle.getBoolean("DlgNegativeFlag");
 		
		// Keeps the soft keyboard hidden on the host window, since digits come from the on-screen
		// pad.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Read the layout file into  a view
		View view = inflater.inflate(R.layout.number_pad, null);
		// Kept so the listeners and helpers can look up the pad's fields and buttons after the
		// dialog is built.
		savedView = view;
		
		// Initialise controls by extracting them from the view and adding appropriate listeners
		etHun = (EditText) view.findViewById(R.id.edtHun);
		etHun.setOnTouchListener(fieldTouch);
		etTen = (EditText) view.findViewById(R.id.edtTen);
		etTen.setOnTouchListener(fieldTouch);
		etUnit = (EditText) view.findViewById(R.id.edtUnit);
		etUnit.setOnTouchListener(fieldTouch);
		etDecUnit = (EditText) view.findViewById(R.id.edtDecUnit);
		etDecUnit.setOnTouchListener(fieldTouch);
		etDecTen = (EditText) view.findViewById(R.id.edtDecTen);
		etDecTen.setOnTouchListener(fieldTouch);
		
		tvSeperator = (TextView) view.findViewById(R.id.tvSeperator);
		
		// Now do same for calculator buttons
		btn0 = (Button) view.findViewById(R.id.btnNum0Id);
		btn0.setOnTouchListener(btnTouch);
		btn1 = (Button) view.findViewById(R.id.btnNum1Id);
		btn1.setOnTouchListener(btnTouch);		
		btn2 = (Button) view.findViewById(R.id.btnNum2Id);
		btn2.setOnTouchListener(btnTouch);		
		btn3 = (Button) view.findViewById(R.id.btnNum3Id);
		btn3.setOnTouchListener(btnTouch);		
		btn4 = (Button) view.findViewById(R.id.btnNum4Id);
		btn4.setOnTouchListener(btnTouch);
		btn5 = (Button) view.findViewById(R.id.btnNum5Id);
		btn5.setOnTouchListener(btnTouch);
		btn6 = (Button) view.findViewById(R.id.btnNum6Id);
		btn6.setOnTouchListener(btnTouch);
		btn7 = (Button) view.findViewById(R.id.btnNum7Id);
		btn7.setOnTouchListener(btnTouch);
		btn8 = (Button) view.findViewById(R.id.btnNum8Id);
		btn8.setOnTouchListener(btnTouch);
		btn9 = (Button) view.findViewById(R.id.btnNum9Id);
		btn9.setOnTouchListener(btnTouch);

		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnTouchListener(btnTouch);

		btnCancel  = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnTouchListener(btnTouch);
		
		cbNegative = (CheckBox) view.findViewById(R.id.chkNegative);
		
		// Build builder and create alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(gsTitle); // Set the title
		builder.setView(view); // Don't set the message - instead set the view
		// Dialog can only be closed through the save and cancel buttons
        builder.setCancelable(false);
				
		// Reset the fields before loading the current value
		etHun.setText("0");
        etTen.setText("0");
        etUnit.setText("0");
        etDecUnit.setText("0");
        etDecTen.setText("0");
        
        // Must run after the reset above and after cbNegative is found, as it sets field text,
        // visibility and the check box.
        initFields();

        // Display a point rather than the "£" or "#" separator symbols
        if (gsSeperator.equals("£") || gsSeperator.equals("#")) 
        	tvSeperator.setText(".");
        else
            tvSeperator.setText(gsSeperator);
        
		return  builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Each dialog reports to the activity it is attached to.
			alertNumberListener = (AlertNumberListener)activity;
		}
		catch (ClassCastException e) {
			// Activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement AlertNumberListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Repeats the onCreate setting on the dialog's own window, which is reachable here through
		// getDialog().
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}	

	private String getRtnString() {
		/**
		 * Pass the string value of the units, tens, hundreds etc back to activity 
		 */
		String rtnString = "";
		String sWholeNo = "";
		String sDecimal = "";
		int iWholeNo = 0;
		
		// Add prefix for negative values
		if (cbNegative.isChecked()) 
			rtnString = "-"; 
		
		// With no decimals the digit texts are joined as they stand, so leading zeros are kept:
		// three whole digits 0,4,2 return "042". For four or five whole digits, the decimal fields
		// supply the fourth and fifth digits.
		if (giDecimals == 0) {			
			// A giWholeNo outside 1–5 appends no digits, leaving only the optional "-".
			switch (giWholeNo) {
				case (5):
					rtnString = rtnString + etHun.getText().toString() + etTen.getText().toString() + etUnit.getText().toString() + etDecUnit.getText().toString() + etDecTen.getText().toString();
					break;
				case (4):
					rtnString = rtnString + etHun.getText().toString() + etTen.getText().toString() + etUnit.getText().toString() + etDecUnit.getText().toString();
					break;
				case (3):
					rtnString = rtnString + etHun.getText().toString() + etTen.getText().toString() + etUnit.getText().toString();
					break;
				case (2):
					rtnString = rtnString + etTen.getText().toString() + etUnit.getText().toString();
					break;
				case (1):
					rtnString = rtnString + etUnit.getText().toString();
					break;
			}
		}
		else {
			switch (giWholeNo) {
				case (4):
					// With four whole digits, the first decimal field is read as the fourth whole
					// digit.
					sWholeNo = etHun.getText().toString() + etTen.getText().toString() + etUnit.getText().toString() + etDecUnit.getText().toString();
					iWholeNo = Integer.parseInt(sWholeNo);
					break;
				case (3):
					sWholeNo = etHun.getText().toString() + etTen.getText().toString() + etUnit.getText().toString();
					iWholeNo = Integer.parseInt(sWholeNo);
					break;
				case (2):
					sWholeNo = etTen.getText().toString() + etUnit.getText().toString();
					iWholeNo = Integer.parseInt(sWholeNo);
					break;
				case (1):
					sWholeNo = etUnit.getText().toString();
					iWholeNo = Integer.parseInt(sWholeNo);
					break;
			}			
			switch (giDecimals) {
				case (2):
					sDecimal = etDecUnit.getText().toString() + etDecTen.getText().toString();
					
					break;
				case (1):
					sDecimal = etDecUnit.getText().toString();
					break;						
			}
						
	        // The whole part goes through int, so leading zeros are dropped. gsSeperator is
	        // appended as passed, even where the dialog shows "." instead. Example: fields 0,4,2
	        // and 5,0 with "." give "42.50", or "-42.50" with the negative box ticked.
	        rtnString = rtnString + iWholeNo + gsSeperator + sDecimal;
	        
		}

		return(rtnString);
	}
	
	private void updateField(String sAmount) {
		// Small section to update the display in the current field and then to set focus to next field
		
		switch( gCurrentInputField ) {
		case (INP_HUNDRED):
			etHun.setText(sAmount);
			savedView.findViewById(R.id.edtTen).requestFocus();
			gCurrentInputField = INP_TENS;
			// initButtons runs after every focus move so the keypad limits match the newly focused
			// field.
			initButtons();
			break;

		case (INP_TENS):
			etTen.setText(sAmount);
			savedView.findViewById(R.id.edtUnit).requestFocus();
			gCurrentInputField = INP_UNITS;
			initButtons();
			break;

		// With one whole digit and no decimals no other field is visible, so focus stays on units.
		case (INP_UNITS):
			etUnit.setText(sAmount);
			if (etDecUnit.getVisibility() == View.VISIBLE) {
				savedView.findViewById(R.id.edtDecUnit).requestFocus();
				gCurrentInputField = INP_DECUNIT;
				initButtons();
			}
			else if (etDecTen.getVisibility() == View.VISIBLE) {
			   savedView.findViewById(R.id.edtDecTen).requestFocus();
			   gCurrentInputField = INP_DECTEN;
			   initButtons();
			}
			else if (etHun.getVisibility() == View.VISIBLE) {	
				savedView.findViewById(R.id.edtHun).requestFocus();
				gCurrentInputField = INP_HUNDRED;
				initButtons();
			}
			else if (etTen.getVisibility() == View.VISIBLE) {
				savedView.findViewById(R.id.edtTen).requestFocus();
				gCurrentInputField = INP_TENS;
				initButtons();
			}
			break;
			
		case (INP_DECUNIT):
			etDecUnit.setText(sAmount);
			if (etDecTen.getVisibility() == View.VISIBLE) {
				savedView.findViewById(R.id.edtDecTen).requestFocus();
				gCurrentInputField = INP_DECTEN;
				initButtons();
			}
			else if (etHun.getVisibility() == View.VISIBLE) {
				savedView.findViewById(R.id.edtHun).requestFocus();
				gCurrentInputField = INP_HUNDRED;
				initButtons();
			}
			else if (etTen.getVisibility() == View.VISIBLE) {
			   savedView.findViewById(R.id.edtTen).requestFocus();
			   gCurrentInputField = INP_TENS;
			   initButtons();
			}
			else if (etUnit.getVisibility() == View.VISIBLE) {
				savedView.findViewById(R.id.edtUnit).requestFocus();
				gCurrentInputField = INP_UNITS;
				initButtons();
			}
			break;

			case(INP_DECTEN):
				etDecTen.setText(sAmount);
				if (etHun.getVisibility() == View.VISIBLE) {
					savedView.findViewById(R.id.edtHun).requestFocus();
					gCurrentInputField = INP_HUNDRED;
					initButtons();
				}
				else if (etTen.getVisibility() == View.VISIBLE) {
				   savedView.findViewById(R.id.edtTen).requestFocus();
				   gCurrentInputField = INP_TENS;
				   initButtons();
				}
				else if (etUnit.getVisibility() == View.VISIBLE) {
					savedView.findViewById(R.id.edtUnit).requestFocus();
					gCurrentInputField = INP_UNITS;
					initButtons();
				}
				else if (etDecUnit.getVisibility() == View.VISIBLE) {
					savedView.findViewById(R.id.edtDecUnit).requestFocus();
					gCurrentInputField = INP_DECUNIT;
					initButtons();
				}

		}
		
	}

	/**
	 * Re-enables every digit, then disables those not allowed in the focused field for the current
	 * separator.
	 */
	private void initButtons() {
		// Enable all buttons
		savedView.findViewById(R.id.btnNum0Id).setEnabled(true);
		savedView.findViewById(R.id.btnNum1Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum2Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum3Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum4Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum5Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum6Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum7Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum8Id).setEnabled(true);			
		savedView.findViewById(R.id.btnNum9Id).setEnabled(true);			

		// Limit keypad as appropriate for the separator and field type
		switch  (gCurrentInputField) {
			case (INP_DECUNIT):
				// With ':', the first decimal digit is kept to 0–5, so the two decimal digits stay
				// within 00–59.
				if (gsSeperator.equalsIgnoreCase(":")) {  
					 savedView.findViewById(R.id.btnNum6Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum7Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum8Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum9Id).setEnabled(false);			
				}
				else if (gsSeperator.equalsIgnoreCase("#")) {  
					 savedView.findViewById(R.id.btnNum2Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum3Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum4Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum5Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum6Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum7Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum8Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum9Id).setEnabled(false);			
				}
				break;
				
			case (INP_DECTEN):
				// Reads the first decimal digit as it stands when focus arrives here. The '#'
				// limit below depends on it.
				int i = Integer.parseInt(etDecUnit.getText().toString());
			    // With '#', a first decimal digit of 1 allows only 0 or 1 here. Together with the
			    // limit on the first digit, the decimal part stays within 00–11.
			    if (gsSeperator.equalsIgnoreCase("#") && i > 0) { // If the first decimal digit is greater than zero then limit to 0 or 1
					 savedView.findViewById(R.id.btnNum2Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum3Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum4Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum5Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum6Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum7Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum8Id).setEnabled(false);			
					 savedView.findViewById(R.id.btnNum9Id).setEnabled(false);			
				}
				break;
		}
	}
	
	/**
	 * Spreads gsValues over the digit fields and hides the fields beyond giWholeNo and giDecimals.
	 */
	private void initFields() {
		// Initialise settings for current screen values
		String[] sArr = new String[2];

		// Work out if value is negative or not
		if (gsValues.indexOf("-") > -1) {
			// Strip the minus sign from the value
			sArr = gsValues.split("-");
			gsValues = sArr[1];
			cbNegative.setChecked(true);
		}
		else {
			cbNegative.setChecked(false);
		}
		
		if (giDecimals == 0) {
			tvSeperator.setVisibility(View.GONE);	
			// Left-pads with zeros to giWholeNo digits, so "7" with three whole digits becomes
			// "007". Longer values are not trimmed, so only their first digits are shown.
			for (int i = gsValues.length(); i < giWholeNo; i++) {
				gsValues = "0" + gsValues;
			}
			char[] cWhole = gsValues.toCharArray();
			switch (giWholeNo) {
				case (4):
					etDecTen.setVisibility(View.GONE);
					etHun.setText(cWhole, 0, 1);
					etTen.setText(cWhole, 1, 1);
					etUnit.setText(cWhole, 2, 1);
					etDecUnit.setText(cWhole, 3, 1);
					break;
				case (3):
					etDecTen.setVisibility(View.GONE);
					// INVISIBLE keeps the field's space in the layout, while GONE removes it;
					// updateField skips both.
					etDecUnit.setVisibility(View.INVISIBLE);
					etHun.setText(cWhole, 0, 1);
					etTen.setText(cWhole, 1, 1);
					etUnit.setText(cWhole, 2, 1);
					break;
				case (2):
					etDecTen.setVisibility(View.GONE);
					etDecUnit.setVisibility(View.INVISIBLE);
					etHun.setVisibility(View.GONE);
					etTen.setText(cWhole, 0, 1);
					etUnit.setText(cWhole, 1, 1);
					break;
				case (1):
					etDecTen.setVisibility(View.GONE);
					etDecUnit.setVisibility(View.INVISIBLE);
					etHun.setVisibility(View.GONE);
					etTen.setVisibility(View.INVISIBLE);
					etUnit.setText(cWhole, 0, 1);
					break;				
				// Five whole digits: the two decimal fields hold the fourth and fifth digits.
				default:
					etHun.setText(cWhole, 0, 1);
					etTen.setText(cWhole, 1, 1);
					etUnit.setText(cWhole, 2, 1);
					etDecUnit.setText(cWhole, 3, 1);
					etDecTen.setText(cWhole, 4, 1);
					break;
			}
		}
		else {
			// Split the value into whole number and decimals
			int idx = gsValues.indexOf(gsSeperator);
			// A value with no separator gets the decimals "00".
			if (idx < 0) {
				sArr[0] = gsValues;
				sArr[1] = "00";
			}
			else {
				// Pattern.quote makes the separator match literally, because split takes a regular
				// expression where "." would match any character.
				sArr = gsValues.split(Pattern.quote(gsSeperator));
			}
			
			int iLen = sArr[0].length();
			if (iLen < giWholeNo) {
				for (int i = iLen; i < giWholeNo; i++) {
					sArr[0] = "0" + sArr[0];
				}
			}

			iLen = 	sArr[1].length();		
			
			// Decimals are padded on the right and whole digits on the left. For example, "5.5"
			// with two whole digits and two decimals fills 0,5 and 5,0.
			if (iLen < giDecimals) {
				for (int i = iLen; i < giDecimals; i++) 
					sArr[1] = sArr[1] + "0";			
			}

			char[] cWhole = sArr[0].toCharArray();
			char[] cDec = sArr[1].toCharArray();

			if (giWholeNo == 3) {
				etHun.setText(cWhole, 0, 1);
				etTen.setText(cWhole, 1, 1);
				etUnit.setText(cWhole, 2, 1);
			}
			else if (giWholeNo == 2) {
				etHun.setVisibility(View.GONE);
				etTen.setText(cWhole, 0, 1);
				etUnit.setText(cWhole, 1, 1);					
			}
			else if (giWholeNo == 1) {
				etHun.setVisibility(View.GONE);
				etTen.setVisibility(View.INVISIBLE);
				etUnit.setText(cWhole, 0, 1);					
			}
			if (giDecimals == 2) {
				etDecUnit.setText(cDec, 0, 1);
				etDecTen.setText(cDec, 1, 1);
			}
			else if (giDecimals == 1) {
				etDecTen.setVisibility(View.INVISIBLE);
				etDecUnit.setText(cDec, 0, 1);
			}

		}

		// Hiding the box does not untick it, so a negative starting value is still returned with
		// "-".
		if (!gbNegativeAllowed)
			cbNegative.setVisibility(View.INVISIBLE);

		// The keypad starts on the first digit shown, not on a hidden hundreds or tens field.
		if (etHun.getVisibility() != View.VISIBLE)
			gCurrentInputField = (etTen.getVisibility() == View.VISIBLE) ? INP_TENS : INP_UNITS;
	}
	
    // Establish the listener
    AlertNumberListener alertNumberListener;

}
