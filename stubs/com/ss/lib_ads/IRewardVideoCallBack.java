package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's reward video events.
 */
public interface IRewardVideoCallBack
{
	void onPlayStart(String platformID, double maxprice);

	void onClose(String platformID, double maxprice);

	void onPlayCancel(String platformID, double maxprice);

	void onPlayEnd(String platformID, double maxprice);

	void onLoadVideoDone(String platformID);

	void onClick(String platformID, double maxprice);

	void onError(String platform, String errorMsg);

	void onReward(String platform, String requesID, double maxprice);
}
