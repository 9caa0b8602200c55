package com.ss.lib_ads.utils;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger.
 */
public class ADLog
{
	public static void i(String msg)
	{
		Log.i("ADLog", msg);
	}
}
