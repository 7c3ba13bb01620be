/*
 * Lets the user type a dive's latitude and longitude and hands them back to the calling screen.
 * onCreate fills the fields from the extras, and Save accepts the pair when both are blank or both
 * pass CoordDialog.ValidateLatLong; otherwise it shows an alert and the screen stays open. The ad
 * view is loaded once at creation, and RefreshHandler reloads it each minute between onResume and
 * onPause.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import org.valnolio.library.LibConstants;
import org.valnolio.library.Messages;

/**
 * Typed entry of a dive's latitude and longitude, started for result with the current values.
 * Save returns them under "Latitude" and "Longitude" once both are valid, or both blank to clear
 * them.
 */
public class CoordInpAct extends Activity {

	private EditText edtLat, edtLong;
	private RefreshHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coordinput);

		MMSDK.setLogLevel(Log.DEBUG);
		MMAdView mmAdView = (MMAdView) findViewById(R.id.ciAdView);
		mmAdView.setListener(new mmAdListener());
		mmAdView.getAd();
		// The handler only schedules the later reloads; onResume and onPause below start and stop
		// them.
		handler = new RefreshHandler(mmAdView);

		edtLat = (EditText) findViewById(R.id.ciLatInp);
		edtLong = (EditText) findViewById(R.id.ciLongInp);
		Bundle extras = getIntent().getExtras();
		// Skipped when savedInstanceState is set, so text restored after re-creation is not
		// overwritten by the original extras.
		if (extras != null && savedInstanceState == null) {
			((TextView) findViewById(R.id.ciInpHead)).setText(extras.getString("Location"));
			// The unknown placeholder is not a coordinate, so the field starts empty instead.
			String sUnknown = getResources().getString(R.string.sUnknown);
			String sLat = extras.getString("Latitude");
			String sLong = extras.getString("Longitude");
			edtLat.setText(sUnknown.equals(sLat) ? "" : sLat);
			edtLong.setText(sUnknown.equals(sLong) ? "" : sLong);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.savemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.save:
			String sLat = edtLat.getText().toString().trim();
			String sLong = edtLong.getText().toString().trim();
			// Blank both clears the coordinates, but one blank with one filled fails because
			// ValidateLatLong is false for an empty string: "51.5" with "" brings up the alert.
			if ((sLat.length() == 0 && sLong.length() == 0)
					|| (CoordDialog.ValidateLatLong(sLat, LibConstants.COORD_LATITUDE) && CoordDialog.ValidateLatLong(sLong, LibConstants.COORD_LONGITUDE))) {
				i = new Intent();
				i.putExtra("Latitude", sLat);
				i.putExtra("Longitude", sLong);
				setResult(RESULT_OK, i);
				finish();
			} else {
				Messages.alert(this, getResources().getString(R.string.strCoordInput),
						getResources().getString(R.string.sInvLatLong));
			}
			break;
		case R.id.help:
			i = new Intent(this, HelpTabFrag.class);
			i.putExtra(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX);
			startActivity(i);
			break;
		case R.id.info:
			startActivity(new Intent(this, Info.class));
			break;
		case R.id.buy:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook")));
			break;
		}
		// Every item counts as handled, including any not listed in the switch.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.onPause();
	}
}
