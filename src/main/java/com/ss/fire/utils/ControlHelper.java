/*
 * Forwards a native ad request to the AdsManager singleton and turns each SDK event into a call on
 * the game's OnAdCallback, dropping platform ids and prices. getInstance creates one shared helper
 * lazily, and requestAdShow keeps no state of its own.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.mdldjj.games.lib_pops.ads.AdType;
import com.ss.lib_ads.AdsManager;
import com.ss.lib_ads.IInteractionCallBack;

/**
 * Asks the ad SDK for an ad shown inside a container and relays the SDK's events to an
 * OnAdCallback.
 */
public class ControlHelper
{
	private static ControlHelper mInstance;

	public static ControlHelper getInstance()
	{
		if (mInstance == null) mInstance = new ControlHelper();
		return mInstance;
	}

	public interface OnAdCallback
	{
		void onAdFinish();

		void onVideoEnd();

		void onAdLoaded(AdType adType);

		boolean onCustomShow();

		void onAdShow();

		void onAdClick();

		void onAdError();

		int getLogoResId();
	}

	/**
	 * Container and flag pass to showNativeAd unchanged, and every event of this request goes only
	 * to the callback given here.
	 */
	public void requestAdShow(Activity activity, final AdType adType, ViewGroup container, boolean flag, final OnAdCallback callback)
	{
		AdsManager.GetInstance().showNativeAd(activity, container, flag, new IInteractionCallBack(){
			@Override
			public void OnAdLoaded(String platformId)
			{
				// The SDK reports only a platform id, so the request's adType is captured and
				// handed back.
				callback.onAdLoaded(adType);
			}

			@Override
			public void OnShow(String platformId, double maxprice)
			{
				callback.onAdShow();
			}

			// A failed show and a missing ad both become onAdError, so the callback cannot tell
			// them apart.
			@Override
			public void OnShowFailed(String error)
			{
				callback.onAdError();
			}

			@Override
			public void OnClose(String platformId, double maxprice)
			{
				callback.onAdFinish();
			}

			@Override
			public void OnClick(String platformId, double maxprice)
			{
				callback.onAdClick();
			}

			@Override
			public void OnNoAd(String error)
			{
				callback.onAdError();
			}

			// OnAdCallback has no video-start event, so this one is dropped.
			@Override
			public void OnVideoStart(String platformID, double maxprice)
			{
			}

			@Override
			public void OnVideoEnd(String platformID, double maxprice)
			{
				callback.onVideoEnd();
			}
		});
	}
}
