package org.valnolio.divelogfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Information screen built from preference XML. The call used is deprecated, hence the suppressed
 * warning.
 */
public class Info extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the form from XML; compile type 1 is the Amazon build
		if (DiveLogApp.COMPILE_TYPE == 1)
			addPreferencesFromResource(R.xml.preferences_amazon);
		else
			addPreferencesFromResource(R.xml.preferences);
	}
}
