/*
 * Stand-in for the Millennial Media SDK entry point (com.millennialmedia.android). The ad service
 * is not rebuilt; only the log level the app sets is kept.
 */
package com.millennialmedia.android;

public final class MMSDK {

	static int logLevel;

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}
