package org.valnolio.library;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker dialog. The chosen hour and minute go to the listener in a Calendar's HOUR_OF_DAY
 * and MINUTE; with no title or time given it opens untitled on now.
 */
public class TimeDialogFragment extends DialogFragment
{
	public interface TimeDialogFragmentListener
	{
		void timeDialogFragmentTimeSet(Calendar time);
	}

	private int giTitle;
	private Calendar gTime = Calendar.getInstance();
	private boolean gb24Hour = true;
	private TimeDialogFragmentListener gListener;

	public TimeDialogFragment()
	{
	}

	/**
	 * is24Hour picks the 24-hour clock, as for durations; false shows AM and PM.
	 */
	public static TimeDialogFragment newInstance(Context ctx, int titleRes, Calendar time, boolean is24Hour)
	{
		TimeDialogFragment tdf = new TimeDialogFragment();
		tdf.giTitle = titleRes;
		tdf.gTime = time;
		tdf.gb24Hour = is24Hour;
		return tdf;
	}

	public void setTimeDialogFragmentListener(TimeDialogFragmentListener listener)
	{
		gListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		TimePickerDialog dlg = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
		{
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				if (gListener != null) gListener.timeDialogFragmentTimeSet(cal);
			}
		}, gTime.get(Calendar.HOUR_OF_DAY), gTime.get(Calendar.MINUTE), gb24Hour);
		if (giTitle != 0) dlg.setTitle(giTitle);
		return dlg;
	}
}
