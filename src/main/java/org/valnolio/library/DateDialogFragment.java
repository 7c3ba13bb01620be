/*
 * Shows a date picker in a dialog fragment and hands the chosen day back through a listener.
 * newInstance stores the title and start date, the listener is set afterwards by the caller, and
 * onCreateDialog builds the picker from those fields each time the dialog is created. A pick made
 * with no listener set is dropped.
 */
package org.valnolio.library;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog. The chosen date goes to the listener set by the caller; with no title or
 * date given it opens untitled on today.
 */
public class DateDialogFragment extends DialogFragment
{
	public interface DateDialogFragmentListener
	{
		void dateDialogFragmentDateSet(Calendar date);
	}

	private int giTitle;
	private Calendar gDate = Calendar.getInstance();
	private DateDialogFragmentListener gListener;

	public DateDialogFragment()
	{
	}

	public static DateDialogFragment newInstance(Context ctx, int titleRes, Calendar date)
	{
		DateDialogFragment ddf = new DateDialogFragment();
		ddf.giTitle = titleRes;
		ddf.gDate = date;
		return ddf;
	}

	public void setDateDialogFragmentListener(DateDialogFragmentListener listener)
	{
		gListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// A new Calendar keeps the current time of day; only year, month and day come from
				// the picker, with the month counted from 0, so 0 is January.
				Calendar cal = Calendar.getInstance();
				cal.set(year, month, day);
				if (gListener != null) gListener.dateDialogFragmentDateSet(cal);
			}
		}, gDate.get(Calendar.YEAR), gDate.get(Calendar.MONTH), gDate.get(Calendar.DAY_OF_MONTH));
		if (giTitle != 0) dlg.setTitle(giTitle);
		return dlg;
	}
}
