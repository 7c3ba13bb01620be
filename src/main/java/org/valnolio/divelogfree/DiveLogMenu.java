/*
 * Shows the app's main menu: each of five buttons opens one section, and the options menu opens
 * help, info or a store page. All five buttons share one click handler that picks the target
 * activity by view id, and the intent is started after the switch. A banner ad is loaded at
 * creation and refreshed every minute by RefreshHandler while the screen is resumed.
 */
package org.valnolio.divelogfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

/**
 * The main menu: one button for each part of the app.
 */
public class DiveLogMenu extends Activity implements View.OnClickListener {

	public static final String TAG = "DiveLogMenu";
	private RefreshHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		MMSDK.setLogLevel(Log.DEBUG);
		MMAdView mmAdView = (MMAdView) findViewById(R.id.mAdView);
		mmAdView.setListener(new mmAdListener());
		mmAdView.getAd();
		handler = new RefreshHandler(mmAdView);

		((Button) findViewById(R.id.btnLogbook)).setOnClickListener(this);
		((Button) findViewById(R.id.btnPersonal)).setOnClickListener(this);
		((Button) findViewById(R.id.btnManageData)).setOnClickListener(this);
		((Button) findViewById(R.id.btnSettings)).setOnClickListener(this);
		((Button) findViewById(R.id.btnDiveMap)).setOnClickListener(this);
	}

	public void onClick(View v) {
		// The target is set only inside the switch; only the five buttons registered in onCreate
		// use this listener, and each case sets a class.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.btnLogbook:
			i.setClass(this, LogFragAct.class);
			// The logbook opens in its list mode, chosen through the LOG_ACTID extra.
			i.putExtra(LogFragAct.LOG_ACTID, LogFragAct.LIST_LOG);
			break;
		case R.id.btnPersonal:
			i.setClass(this, PersTabFrag.class);
			break;
		case R.id.btnManageData:
			i.setClass(this, ManageDataAct.class);
			break;
		case R.id.btnSettings:
			i.setClass(this, Settings.class);
			break;
		case R.id.btnDiveMap:
			i.setClass(this, DiveMap.class);
			break;
		}
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.helpmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.help:
			i = new Intent(this, HelpTabFrag.class);
			// Help opens on the logbook page.
			i.putExtra(HelpTabFrag.HELP_PAGE, HelpTabFrag.LOGBOOK_IDX);
			startActivity(i);
			return true;
		case R.id.info:
			startActivity(new Intent(this, Info.class));
			return true;
		case R.id.buy:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook")));
			return true;
		}
		// Unlisted items return false so the platform's default handling goes on.
		return false;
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
