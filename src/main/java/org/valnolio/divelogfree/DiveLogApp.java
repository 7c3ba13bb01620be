package org.valnolio.divelogfree;

import android.app.Application;

/**
 * The application object. COMPILE_TYPE picks the store build: 1 is the Amazon build (Amazon ads
 * and store links); any other value, as this build sets at start-up, is the Google Play build with
 * Millennial ads.
 */
public class DiveLogApp extends Application {

	public static int COMPILE_TYPE = 0;

	public void setAppType(int iAppType) {
		COMPILE_TYPE = iAppType;
	}

	/**
	 * The app's title, as used in mail subjects.
	 */
	public String getSysTitle() {
		return getResources().getString(R.string.strAppName);
	}
}
