package org.valnolio.divelogfree;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty content for a tab; the real content is the fragment placed beside the tabs.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

	private Context gCtx;

	public DummyTabContent(Context ctx) {
		gCtx = ctx;
	}

	public View createTabContent(String tag) {
		View v = new View(gCtx);
		v.setMinimumWidth(0);
		v.setMinimumHeight(0);
		return v;
	}
}
