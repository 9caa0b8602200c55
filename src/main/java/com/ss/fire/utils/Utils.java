/*
 * Thin helpers around the activity Unity runs in: logging under the tag "Unity", posting to the UI
 * thread and short toasts. The activity helpers need UnityPlayer.currentActivity set first.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Utils
{
	static String TAG = "Unity";

	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}

	public static Activity getUnityActivity()
	{
		return UnityPlayer.currentActivity;
	}

	public static void runOnUiThread(Runnable runnable)
	{
		getUnityActivity().runOnUiThread(runnable);
	}

	public static void Toast(String msg)
	{
		android.widget.Toast.makeText(getUnityActivity(), msg, android.widget.Toast.LENGTH_SHORT).show();
	}
}
