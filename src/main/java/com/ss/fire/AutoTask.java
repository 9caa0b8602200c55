package com.ss.fire;

import com.ss.fire.ad.AdManager;

public class AutoTask
{
	/** Start of the reward timer, in whole seconds from AdManager.getCurTime. */
	static long nRewardStartTime = 0;

	public static void ResetRewardTime()
	{
		nRewardStartTime = AdManager.getCurTime();
	}
}
