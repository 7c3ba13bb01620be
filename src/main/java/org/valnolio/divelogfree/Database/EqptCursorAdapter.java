/*
 * Fills eqptrow list items from an equipment cursor with item, serial number and next service
 * date. newView inflates the row, and bindView sets the three text views. Null columns, and dates
 * whose stored string is not eight characters long, show unknown text instead.
 */
package org.valnolio.divelogfree.Database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.valnolio.divelogfree.EqptListFrag;
import org.valnolio.divelogfree.R;
import org.valnolio.library.DateTime;

public class EqptCursorAdapter extends SimpleCursorAdapter {
	 private LayoutInflater inflater;
	 public EqptCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) 
	 {
			// FLAG_REGISTER_CONTENT_OBSERVER has the adapter observe the cursor and react through
			// onContentChanged when its content changes.
			super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER 
					);
			inflater = LayoutInflater.from(context);
	 }

@Override
	public void bindView(View view, Context ctx, Cursor cursor)
	{
		// Indices come from column names, so the cursor may return Item, SerialNo and NextService
		// in any order but must include all three.
		final int iItemIdx = cursor.getColumnIndex("Item");
		final int iSerialNoIdx = cursor.getColumnIndex("SerialNo");
		final int iNextServiceIdx = cursor.getColumnIndex("NextService");
						
	    TextView tvItem = ((TextView) view.findViewById(R.id.EqptItem)); 
	    TextView tvSerial = ((TextView) view.findViewById(R.id.EqptSerial)); 
	    TextView tvDate = ((TextView) view.findViewById(R.id.EqptNextService)); 
	    
	    // A date format setting other than 1 (month first) shows DDMMYYYY_SLASH_FMT.
	    final int iDateFmt = (EqptListFrag.giDateFmt == 1) ? DateTime.MMDDYYYY_SLASH_FMT : DateTime.DDMMYYYY_SLASH_FMT;
	    
		if (cursor.isNull(iItemIdx))
		{
			tvItem.setText(ctx.getResources().getString(R.string.sUnknown));
		}
		else
		{
			tvItem.setText(cursor.getString(iItemIdx));
		}
			
		
		if (cursor.isNull(iSerialNoIdx))
		{
			tvSerial.setText(ctx.getResources().getString(R.string.sUnknown));
		}
		else
		{
			tvSerial.setText(cursor.getString(iSerialNoIdx));
		}
		if (cursor.isNull(iNextServiceIdx))
		{
			tvDate.setText(ctx.getResources().getString(R.string.sUnknownDate));
		}
		else
		{
			//make sure we know the format of the string, 8 is length of all correctly formated strings.
			if (cursor.getString(iNextServiceIdx).length() == 8)
			{
				// EqptListFrag.giDateFmt is read on every bind, so a changed setting shows on rows
				// bound afterwards; a setting of 1 gives month-first, and 0 or 2 gives day-first.
				tvDate.setText(DateTime.formatDate(cursor.getString(iNextServiceIdx), iDateFmt));
			}
			else
			{
				tvDate.setText(ctx.getResources().getString(R.string.sUnknownDate));
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Always inflates eqptrow with no parent, not the layout passed to the constructor.
		return inflater.inflate(R.layout.eqptrow, null);
	}
}
