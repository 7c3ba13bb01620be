package org.valnolio.divelogfree;

import android.util.Log;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.RequestListener;

/**
 * Hears how a Millennial ad request went; the screens go on the same either way.
 */
public class mmAdListener implements RequestListener {

	public static final String TAG = "mmAdListener";

	public void requestCompleted(MMAdView adView) {
		Log.d(TAG, "Ad received");
	}

	public void requestFailed(MMAdView adView) {
		Log.d(TAG, "No ad received");
	}
}
