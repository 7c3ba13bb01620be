/*
 * Stand-in for the Millennial Media ad request listener (com.millennialmedia.android), the type
 * MMAdView.setListener takes.
 */
package com.millennialmedia.android;

public interface RequestListener {

	void requestCompleted(MMAdView adView);

	void requestFailed(MMAdView adView);
}
