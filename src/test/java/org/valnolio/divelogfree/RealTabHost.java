package org.valnolio.divelogfree;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run, as on a device. Robolectric's shadow puts the tab labels
 * outside the TabWidget, where a tap does nothing, and reports a tab change even for the tab
 * already shown, which the tab screens' listeners (they set the tab they show) would answer forever.
 * Set for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
