package com.ss.lib_ads;

/**
 * Stand-in for the ad SDK's splash ad events.
 */
public interface ISpashCallBack
{
	void onSplashAdShow(double platformId);

	void onSplashAdClick(double platformId);

	void onSplashAdDismiss(double platformId);

	void onSplashAdTick(long millisUntilFinished);

	void onSplashAdLoaded();

	void onSplashNoAdError(boolean bTimeout, String error);
}
