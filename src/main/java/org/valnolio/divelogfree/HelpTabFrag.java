/*
 * Shows the help screens as four tabs in a TabHost, and each tab swaps a help fragment into the
 * helptabcontent container. onCreate reads the starting tab index from the HELP_PAGE intent extra
 * into the static giCurrTabIdx and builds the tabs. setupTabs then shows the starting page through
 * updateTab, and only after that does onCreate register the tab listener. On a tab change,
 * onTabChanged maps the tab's tag to its index, and updateTab replaces the fragment and selects
 * the matching tab. The options menu loads its resource by DiveLogApp.COMPILE_TYPE and can reopen
 * this screen on the settings tab, open Info, or view a store page.
 */
package org.valnolio.divelogfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

public class HelpTabFrag extends FragmentActivity implements TabHost.OnTabChangeListener {

	/**
	 * Each tag names both a TabHost tab and the fragment that updateTab shows for it.
	 */
	public static final String LOGBOOK_TAG = "LogbookTab";
	public static final String PERSONAL_TAG = "PersonalTab";
	public static final String MANAGE_TAG = "ManageTab";
	public static final String SETTINGS_TAG = "SettingsTab";
	/**
	 * Intent extra key for the starting tab index, for example SETTINGS_IDX as sent by the help
	 * menu item.
	 */
	public static final String HELP_PAGE = "TabId";
	/**
	 * These indices must follow the order in which setupTabs adds the tabs, because updateTab
	 * passes them to setCurrentTab as positions.
	 */
	public static final int LOGBOOK_IDX = 0;
	public static final int PERSONAL_IDX = 1;
	public static final int MANAGE_IDX = 2;
	public static final int SETTINGS_IDX = 3;

	private int giTabIdx;
	/**
	 * Static, so all instances share it. onCreate sets it again on every creation.
	 */
	public static int giCurrTabIdx = LOGBOOK_IDX;

	TabHost tHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			giCurrTabIdx = LOGBOOK_IDX;
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			giTabIdx = extras.getInt(HELP_PAGE, LOGBOOK_IDX);
		}
		// Any index outside LOGBOOK_IDX..SETTINGS_IDX falls back to the logbook tab. With no extras,
		// giTabIdx keeps its default of 0.
		if (giTabIdx >= LOGBOOK_IDX && giTabIdx <= SETTINGS_IDX) {
			giCurrTabIdx = giTabIdx;
		} else {
			giCurrTabIdx = LOGBOOK_IDX;
		}
		setContentView(R.layout.helptabfrag);
		tHost = (TabHost) findViewById(android.R.id.tabhost);
		setupTabs();
		// The listener is registered after setupTabs, so the tab selections made while the tabs
		// are built never call onTabChanged.
		tHost.setOnTabChangedListener(this);
	}

	private void setupTabs() {
		// setup() must come before addTab when the TabHost is found by findViewById.
		tHost.setup();
		tHost.addTab(newTab(LOGBOOK_TAG, R.string.strLogbook));
		tHost.addTab(newTab(PERSONAL_TAG, R.string.strPersonal));
		tHost.addTab(newTab(MANAGE_TAG, R.string.strManageData));
		tHost.addTab(newTab(SETTINGS_TAG, R.string.strSettings));
		updateTab(giCurrTabIdx);
	}

	private TabHost.TabSpec newTab(String tag, int labelId) {
		// attachToRoot is false because the TabHost attaches the indicator itself.
		View indicator = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.tab, tHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.text)).setText(labelId);
		TabHost.TabSpec tabSpec = tHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		// The tab content is a placeholder; the visible page comes from the fragment in
		// helptabcontent.
		tabSpec.setContent(new DummyTabContent(getBaseContext()));
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		// An unknown tag leaves giCurrTabIdx unchanged and shows that tab again.
		if (LOGBOOK_TAG.equals(tabId))
			giCurrTabIdx = LOGBOOK_IDX;
		else if (PERSONAL_TAG.equals(tabId))
			giCurrTabIdx = PERSONAL_IDX;
		else if (MANAGE_TAG.equals(tabId))
			giCurrTabIdx = MANAGE_IDX;
		else if (SETTINGS_TAG.equals(tabId))
			giCurrTabIdx = SETTINGS_IDX;
		updateTab(giCurrTabIdx);
	}

	/**
	 * The fragment is replaced only when none with that tab's tag exists. Reselecting the shown
	 * tab keeps its fragment. An index outside LOGBOOK_IDX..SETTINGS_IDX commits an empty
	 * transaction.
	 */
	private void updateTab(int tabId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (tabId) {
		case LOGBOOK_IDX:
			HelpLogFrag logFrag = new HelpLogFrag();
			// Example: with the logbook page shown, tapping Personal finds no PERSONAL_TAG
			// fragment, so replace removes HelpLogFrag and adds HelpPersFrag.
			if (fm.findFragmentByTag(LOGBOOK_TAG) == null) {
				ft.replace(R.id.helptabcontent, logFrag, LOGBOOK_TAG);
				giCurrTabIdx = LOGBOOK_IDX;
			}
			break;
		case PERSONAL_IDX:
			HelpPersFrag persFrag = new HelpPersFrag();
			if (fm.findFragmentByTag(PERSONAL_TAG) == null) {
				ft.replace(R.id.helptabcontent, persFrag, PERSONAL_TAG);
				giCurrTabIdx = PERSONAL_IDX;
			}
			break;
		case MANAGE_IDX:
			HelpManageFrag manageFrag = new HelpManageFrag();
			if (fm.findFragmentByTag(MANAGE_TAG) == null) {
				ft.replace(R.id.helptabcontent, manageFrag, MANAGE_TAG);
				giCurrTabIdx = MANAGE_IDX;
			}
			break;
		case SETTINGS_IDX:
			HelpSetFrag setFrag = new HelpSetFrag();
			if (fm.findFragmentByTag(SETTINGS_TAG) == null) {
				ft.replace(R.id.helptabcontent, setFrag, SETTINGS_TAG);
				giCurrTabIdx = SETTINGS_IDX;
			}
			break;
		}
		ft.commit();
		// setCurrentTab returns early for the tab already shown, so the call from onTabChanged
		// does not call the listener again.
		tHost.setCurrentTab(giCurrTabIdx);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// compile type 1 is the Amazon build
		if (DiveLogApp.COMPILE_TYPE == 1) {
			inflater.inflate(R.menu.helpmenu_amazon, menu);
		}
		else {
			inflater.inflate(R.menu.helpmenu, menu);
		}
		return true;
	}

	/**
	 * Returns true only where bOk is set, which is for the help and info items.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Intent i = null;
		Bundle bundle = new Bundle();
		boolean bOk = false;

		switch (item.getItemId()) {
		case R.id.help:
			// Help menu
			bundle.putInt(HelpTabFrag.HELP_PAGE, HelpTabFrag.SETTINGS_IDX);
			i = new Intent(this, HelpTabFrag.class);
			i.putExtras(bundle);
			this.startActivity(i);
			bOk = true;
			break;
		case R.id.info:
			// info menu
			i = new Intent(this, Info.class);
			this.startActivity(i);
			bOk = true;
			break;
		case R.id.buy:
			// Buy menu
			i = new Intent(Intent.ACTION_VIEW);
			if (DiveLogApp.COMPILE_TYPE == 1) {
				i.setData(Uri
						.parse("http://www.amazon.com/gp/mas/dl/android?p=org.valnolio.divelogbook"));
			} else {
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=org.valnolio.divelogbook"));
			}
			this.startActivity(i);
			break;
		}
		return bOk;
	}
}
