/*
 * Turns each logbook cursor row into a list row showing the dive number, location and formatted
 * date. newView inflates the logrow layout and bindView then fills its three text views, choosing
 * the date order from LogListFrag.giDateFmtFlag and showing placeholder text for null or malformed
 * values.
 */
package org.valnolio.divelogfree.Database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.valnolio.divelogfree.LogListFrag;
import org.valnolio.divelogfree.R;
import org.valnolio.library.DateTime;

public class LogCursorAdapter extends SimpleCursorAdapter {

		private LayoutInflater	inflater;

		public LogCursorAdapter(Context ctx, int layout, Cursor cursor,
				String from[], int to[]) {
			super(ctx, layout, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
			inflater = LayoutInflater.from(ctx);
		}

		/**
		 * Looks up the column indexes again on every bind, so the cursor must include the DiveNo,
		 * Location and DiveDate columns.
		 */
		public void bindView(View row, Context ctx, Cursor c) {
			int iDateFmt;
			// date format codes understood by DateTime.formatDate
			if (LogListFrag.giDateFmtFlag ==1){
				iDateFmt=DateTime.MMDDYYYY_SLASH_FMT;
			}
			else {
				iDateFmt=DateTime.DDMMYYYY_SLASH_FMT;
			}
			int iDiveNoIdx = c.getColumnIndex(LogbookTable.logDiveNo);
			int iLocationIdx = c.getColumnIndex(LogbookTable.logLocation);
			int iDateIdx = c.getColumnIndex(LogbookTable.logDiveDate);
			
			TextView tvDive = (TextView) row.findViewById(R.id.LogDive);
			TextView tvLocation = (TextView) row.findViewById(R.id.LogLocation);
			TextView tvDate = (TextView) row.findViewById(R.id.LogDate);

			if (c.isNull(iDiveNoIdx)){
				tvDive.setText(ctx.getResources().getString(R.string.sUnknown));}
			else { tvDive.setText(c.getString(iDiveNoIdx));}
			if (c.isNull(iLocationIdx)){
					tvLocation.setText(ctx.getResources().getString(R.string.sUnknown));}
			else { tvLocation.setText(c.getString(iLocationIdx));}
			// Null dates and dates of any length other than 8 both show the unknown-date text, so
			// formatDate only ever receives 8-character strings.
			if (c.isNull(iDateIdx)){
					tvDate.setText(ctx.getResources().getString(R.string.sUnknownDate));}
			else { 
				// stored dates are expected as 8 characters
				if (c.getString(iDateIdx).length() == 8)
					tvDate.setText(DateTime.formatDate(c.getString(iDateIdx),iDateFmt));
				else
					tvDate.setText(ctx.getResources().getString(R.string.sUnknownDate));
			}

		}

		@Override
		public View newView(Context ctx, Cursor c, ViewGroup parent) {
			// Inflates with no parent, so the view is not attached here; the adapter then hands it
			// to bindView to be filled.
			return inflater.inflate(R.layout.logrow, null);
		}
	}
