package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for UMeng's analytics agent: logs each event id instead of reporting it.
 */
public class MobclickAgent
{
	public static void onEvent(Context context, String eventId)
	{
		Log.i("MobclickAgent", "onEvent " + eventId);
	}
}
