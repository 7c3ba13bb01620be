/*
 * Stand-in for the Amazon Mobile Ads banner view (com.amazon.device.ads). The ad service is not
 * rebuilt: this view only takes its place in the layouts and loads nothing.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View {

	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad is fetched; the banner stays empty. */
	public boolean loadAd(AdTargetingOptions options) {
		return false;
	}
}
