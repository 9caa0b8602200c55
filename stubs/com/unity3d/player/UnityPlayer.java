package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player: only the activity that the Unity game runs in, which the host sets.
 */
public class UnityPlayer
{
	public static Activity currentActivity;
}
