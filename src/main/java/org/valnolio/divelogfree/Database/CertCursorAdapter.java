/*
 * Binds certificate rows from a cursor into certrow list items, showing organisation, level and
 * qualification date. The base SimpleCursorAdapter drives the calls: newView inflates a fresh row
 * and bindView fills its three text views. Null columns show placeholder text, and a date is
 * formatted only when its stored string is eight characters long.
 */
package org.valnolio.divelogfree.Database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.valnolio.divelogfree.CertListFrag;
import org.valnolio.divelogfree.R;
import org.valnolio.library.DateTime;

	public class CertCursorAdapter extends SimpleCursorAdapter {
		 private LayoutInflater inflater;
		 public CertCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to  
				 ) {
				// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe the cursor and call
				// onContentChanged when its data changes.
				super(context, layout, c, from, to, FLAG_REGISTER_CONTENT_OBSERVER 
						);

				inflater = LayoutInflater.from(context);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor)
			{
				// Indices are looked up by column name on every bind, so the cursor may order
				// Organisation, Level and QualDate any way but must contain all three.
				final int iOrgIdx = cursor.getColumnIndex("Organisation");
				final int iLevelIdx = cursor.getColumnIndex("Level");
				final int iDateIdx = cursor.getColumnIndex("QualDate");
								
			    TextView tvOrg = ((TextView) view.findViewById(R.id.CertOrg)); 
			    TextView tvLevel = ((TextView) view.findViewById(R.id.CertLevel)); 
			    TextView tvDate = ((TextView) view.findViewById(R.id.CertDate)); 
			    
			    
			    // Any flag value other than 1 falls back to DDMMYYYY_SLASH_FMT.
			    final int iDateFmt = (CertListFrag.giDateFmtFlag == 1) ? DateTime.MMDDYYYY_SLASH_FMT : DateTime.DDMMYYYY_SLASH_FMT;
			    
				if (cursor.isNull(iOrgIdx))
				{
					tvOrg.setText(context.getResources().getString(R.string.sUnknown));
				}
				else
				{
					tvOrg.setText(cursor.getString(iOrgIdx));
				}
					
				
				if (cursor.isNull(iLevelIdx))
				{
					tvLevel.setText(context.getResources().getString(R.string.sUnknown));
				}
				else
				{
					tvLevel.setText(cursor.getString(iLevelIdx));
				}
				if (cursor.isNull(iDateIdx))
				{
					tvDate.setText(context.getResources().getString(R.string.sUnknownDate));
				}
				else
				{
					//make sure we know the format of the string
					if (cursor.getString(iDateIdx).length() == 8)
					{
						// An eight-character value goes to DateTime.formatDate with the format
						// picked above; a value of any other length falls to the unknown-date
						// text.
						tvDate.setText(DateTime.formatDate(cursor.getString(iDateIdx), iDateFmt));
					}
					else
					{
						tvDate.setText(context.getResources().getString(R.string.sUnknownDate));
					}
				}
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Always inflates certrow with no parent, whatever layout the constructor
				// received.
				return inflater.inflate(R.layout.certrow, null);
			}
}
