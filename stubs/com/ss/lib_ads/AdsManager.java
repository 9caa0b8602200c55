package com.ss.lib_ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the ad SDK: no network and no real ads. Each call puts a plain ad on screen on the
 * activity's UI thread (a Dialog titled with a short label, or a view in the given container) and
 * reports it loaded at once and shown once it is on screen. A tap on the ad reports a click;
 * closing it (back, or a tap on "Close") reports its end.
 */
public class AdsManager
{
	private static final String PLATFORM = "stand-in";
	private static AdsManager mInstance;

	public static AdsManager GetInstance()
	{
		if (mInstance == null) mInstance = new AdsManager();
		return mInstance;
	}

	public void showSplash(String adName, Activity activity, String extra, int logoResId, ISpashCallBack callBack)
	{
		showPreSplash(adName, activity, extra, logoResId, callBack);
	}

	public void showPreSplash(String adName, Activity activity, String extra, int logoResId, ISpashCallBack callBack)
	{
		activity.runOnUiThread(() -> {
			callBack.onSplashAdLoaded();
			show(activity, "splash " + adName, logoResId, () -> callBack.onSplashAdShow(0),
					() -> callBack.onSplashAdClick(0), () -> callBack.onSplashAdDismiss(0));
		});
	}

	public void showInteractionAd(String adName, Activity activity, int width, int height, IInteractionCallBack callBack)
	{
		showInteraction(activity, "interstitial " + adName + " " + width + "x" + height, callBack);
	}

	/** reload: load a fresh ad before showing. */
	public void showInteractionVideoAd(Activity activity, int width, int height, IInteractionCallBack callBack, boolean reload)
	{
		showInteraction(activity, "interstitial video " + width + "x" + height + (reload ? " reloaded" : ""), callBack);
	}

	private void showInteraction(Activity activity, String label, IInteractionCallBack callBack)
	{
		activity.runOnUiThread(() -> {
			callBack.OnAdLoaded(PLATFORM);
			show(activity, label, 0, () -> callBack.OnShow(PLATFORM, 0),
					() -> callBack.OnClick(PLATFORM, 0), () -> callBack.OnClose(PLATFORM, 0));
		});
	}

	/** Returns whether the request was taken. */
	public boolean showRewardVideo(Activity activity, IRewardVideoCallBack callBack, String appId, String placementId, ArrayList<String> exPlatforms)
	{
		if (activity == null) return false;
		activity.runOnUiThread(() -> {
			callBack.onLoadVideoDone(PLATFORM);
			show(activity, "reward video " + placementId, 0, () -> callBack.onPlayStart(PLATFORM, 0),
					() -> callBack.onClick(PLATFORM, 0), () -> {
						callBack.onReward(PLATFORM, UUID.randomUUID().toString(), 0);
						callBack.onPlayEnd(PLATFORM, 0);
						callBack.onClose(PLATFORM, 0);
					});
		});
		return true;
	}

	/** A native ad: a plain view added to the container. */
	public void showNativeAd(Activity activity, ViewGroup container, boolean flag, IInteractionCallBack callBack)
	{
		if (container == null) {
			callBack.OnNoAd("no container");
			return;
		}
		activity.runOnUiThread(() -> {
			callBack.OnAdLoaded(PLATFORM);
			TextView ad = new TextView(activity);
			ad.setText("native ad");
			ad.setOnClickListener(v -> callBack.OnClick(PLATFORM, 0));
			container.addView(ad);
			callBack.OnShow(PLATFORM, 0);
		});
	}

	private static void show(Activity activity, String label, int logoResId, Runnable onShow, Runnable onClick, Runnable onClose)
	{
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(label);
		TextView ad = new TextView(activity);
		ad.setText("Ad");
		ad.setCompoundDrawablesWithIntrinsicBounds(0, logoResId, 0, 0);
		ad.setOnClickListener(v -> onClick.run());
		TextView close = new TextView(activity);
		close.setText("Close");
		close.setOnClickListener(v -> dialog.dismiss());
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ad);
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnShowListener(d -> onShow.run());
		dialog.setOnDismissListener(d -> onClose.run());
		dialog.show();
	}
}
