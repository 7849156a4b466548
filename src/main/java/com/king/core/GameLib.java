/*
 * Passes tagged info and warning messages straight to Android's Log.
 */
package com.king.core;

import android.util.Log;

public class GameLib
{
	public static void logInfo(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void logWarning(String tag, String message)
	{
		Log.w(tag, message);
	}
}
