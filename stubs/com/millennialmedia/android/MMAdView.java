/*
 * Stand-in for the Millennial Media banner view (com.millennialmedia.android). The ad service is
 * not rebuilt: there is no ad server, so every request reports to the listener that no ad came.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {

	private RequestListener listener;

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/** Asks for an ad; with no ad server the request fails at once. */
	public void getAd() {
		if (listener != null) {
			listener.requestFailed(this);
		}
	}
}
