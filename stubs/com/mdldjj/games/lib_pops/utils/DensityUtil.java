package com.mdldjj.games.lib_pops.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the pop-ad library's screen helpers, computed from the display metrics.
 */
public class DensityUtil
{
	/** The shorter side of the display in pixels: its width when held upright. */
	public static int getScreenPortraitWidth(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
