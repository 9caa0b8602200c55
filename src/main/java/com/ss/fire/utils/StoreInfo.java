package com.ss.fire.utils;

import com.ybgreate.wdyy.shhcr.R;

public class StoreInfo
{
	/** Whether this build shows ads, as set in res/values/bools.xml. */
	public static boolean IsAdEnable()
	{
		return Utils.getUnityActivity().getResources().getBoolean(R.bool.ad_enable);
	}
}
