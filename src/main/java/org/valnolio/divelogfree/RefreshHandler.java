package org.valnolio.divelogfree;

import android.os.Handler;

import com.millennialmedia.android.MMAdView;

/**
 * Asks for a new Millennial ad every minute while its screen is resumed, and stops when it is
 * paused.
 */
public class RefreshHandler extends Handler {

	private static final long REFRESH_MS = 60000;
	private final MMAdView gAdView;

	private final Runnable refresh = new Runnable() {
		public void run() {
			gAdView.getAd();
			postDelayed(this, REFRESH_MS);
		}
	};

	public RefreshHandler(MMAdView adView) {
		gAdView = adView;
	}

	public void onResume() {
		removeCallbacks(refresh);
		postDelayed(refresh, REFRESH_MS);
	}

	public void onPause() {
		removeCallbacks(refresh);
	}
}
