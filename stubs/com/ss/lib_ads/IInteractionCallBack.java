package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's interstitial, interstitial video and native ad events.
 */
public interface IInteractionCallBack
{
	void OnAdLoaded(String platformId);

	void OnShow(String platformId, double maxprice);

	void OnShowFailed(String error);

	void OnClose(String platformId, double maxprice);

	void OnClick(String platformId, double maxprice);

	void OnNoAd(String error);

	void OnVideoStart(String platformID, double maxprice);

	void OnVideoEnd(String platformID, double maxprice);
}
