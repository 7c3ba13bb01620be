package org.valnolio.divelogfree;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run, as on a device. Robolectric's shadow puts the tab labels
 * outside the TabWidget, where a tap does nothing, and reports a tab change even for the tab
 * already shown, which PersTabFrag's listener (it sets the tab it shows) would answer forever.
 * Use with @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
