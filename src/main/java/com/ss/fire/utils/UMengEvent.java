/*
 * Sends three fixed event ids to UMeng analytics, each reported against the Unity activity and
 * named the same as its method.
 */
package com.ss.fire.utils;

import com.umeng.analytics.MobclickAgent;

public class UMengEvent
{
	public static void InterAdPageShow()
	{
		MobclickAgent.onEvent(Utils.getUnityActivity(), "InterAdPageShow");
	}

	public static void InterVideoAdPageShow()
	{
		MobclickAgent.onEvent(Utils.getUnityActivity(), "InterVideoAdPageShow");
	}

	public static void RewardAdPageShow()
	{
		MobclickAgent.onEvent(Utils.getUnityActivity(), "RewardAdPageShow");
	}
}
