/*
 * Writes error logs; a null message is logged as "null".
 */
package org.valnolio.library;

import android.util.Log;

/**
 * Logging.
 */
public class Logger
{
	public static void e(String tag, String msg, Throwable t)
	{
		Log.e(tag, String.valueOf(msg), t);
	}
}
