package org.valnolio.divelogfree;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow tells the tab listener of every setCurrentTab, even of the tab
 * already shown, where TabHost itself does nothing. The tab screens select their tab again from
 * that listener, which then never returns. This does as TabHost does. Set in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (index != getCurrentTab()) {
			super.setCurrentTab(index);
		}
	}
}
