/*
 * Static entry point the game uses to show splash, interstitial, interstitial-video, reward-video
 * and native ads through AdsManager and ControlHelper, passing results to one registered
 * IADCallBack. Init must run first: it stores the context and the real display size that
 * interstitial videos are shown at. Each request method checks shared static state before asking
 * the ad library, and the anonymous listeners update that state as ads show, fail and close.
 * mIsStartedVideo is set by both video flows, so a playing reward video also blocks interstitial
 * and interstitial-video requests. Native ads go into a single transparent RelativeLayout created
 * on demand and removed by closeNativeAd.
 */
package com.ss.fire.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.mdldjj.games.lib_pops.ads.AdType;
import com.mdldjj.games.lib_pops.utils.DensityUtil;
import com.ss.fire.AutoTask;
import com.ss.fire.Interface.IADCallBack;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.StoreInfo;
import com.ss.fire.utils.UMengEvent;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.AdsManager;
import com.ss.lib_ads.IActionCallBack;
import com.ss.lib_ads.IInteractionCallBack;
import com.ss.lib_ads.IRewardVideoCallBack;
import com.ss.lib_ads.ISpashCallBack;
import com.ss.lib_ads.utils.ADLog;
import com.ybgreate.wdyy.shhcr.R;

import java.util.ArrayList;

public class AdManager
{
	private static Context mContext;
	private static boolean mHidden = false;
	/**
	 * Real display size in pixels, filled by Init; interstitial videos are requested at the 100 by
	 * 100 defaults if Init has not run.
	 */
	private static int mWidth = 100;
	private static int mHeight = 100;

	/**
	 * Seconds since the epoch at Init, taken from getCurTime.
	 */
	private static long nAppBootTime;
	private static long nInterVideoCD = 40; //视频广告的cd
	/**
	 * In seconds; ShowInteractionAd requests again only once more than this has passed since
	 * nInteractionLastTime.
	 */
	private static long nInteractionCD = 300; //插屏广告的cd
	private static long nRewardVideoCD = 40;
	private static long nNoAdCD = 30;
	/**
	 * Last-show times in seconds since the epoch; 0 means none yet, so the first interstitial
	 * cooldown check passes.
	 */
	private static long nInterVideoLastTime = 0;
	private static long nInteractionLastTime = 0;
	private static long nRewardVideoLastTime = 0;
	/**
	 * True from an interstitial-video request until its OnClose; a new request while it is still
	 * true counts as a failed show.
	 */
	private static boolean bInterVideoShow = false;
	private static int nCurInterVideoShowFail = 0;
	/**
	 * When the failure count reaches this, the next request also asks the library to load.
	 */
	private static int nInterVideoShowFailLimit = 2;
	/** Reward video requests posted again after errors before playback; playback resets it. */
	private static int nCurRewardRetry = 0;
	private static int nRewardRetryLimit = 2;
	/**
	 * Receives callback(true) when a reward video plays to its end.
	 */
	private static IActionCallBack mCallBack;

	/**
	 * Created lazily against the Unity activity and reused for every later loading message.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * Set while an interstitial video or a reward video is playing; cleared on close, cancel, end
	 * or error.
	 */
	private static boolean mIsStartedVideo = false;
	private static boolean mIsStartedInteractionAD = false;
	/**
	 * Single listener for open, click and close results; each event is skipped while it is null.
	 */
	private static IADCallBack mADCallBack;

	public static void SetAdCallBack(IADCallBack CallBack){
		mADCallBack = CallBack;
	}

	private static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * Names from the latest show requests, reported back in every IADCallBack event for that ad
	 * type.
	 */
	private static String InterVideoAdName = "";
	private static String RewardAdName = "";

	/**
	 * Must run before interstitial videos are shown, since they use the size read here;
	 * getRealMetrics gives the full display including system bars.
	 */
	public static void Init(Context con)
	{
		mContext = con;
		nAppBootTime = getCurTime();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(outMetrics);
		mWidth = outMetrics.widthPixels;
		mHeight = outMetrics.heightPixels;
		nCurInterVideoShowFail = 0;
	}


	/**
	 * Wall-clock time in whole seconds: epoch milliseconds divided by 1000, truncated.
	 */
	public static long getCurTime()
	{
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		java.util.Date date = calendar.getTime();
		return date.getTime()/1000;
	}

	/**
	 * Requests a splash with the named slot and logo over the Unity activity when ads are enabled;
	 * every callback only logs or does nothing.
	 */
	public static void ShowSplash()
	{
		Utils.i("ShowSplash");
		if(!StoreInfo.IsAdEnable()) return;

		AdsManager.GetInstance().showSplash("hot_splash", Utils.getUnityActivity(),"", R.drawable.kaipinglogo, new ISpashCallBack(){
			@Override
			public void onSplashAdShow(double platformId)
			{
			}

			@Override
			public void onSplashAdClick(double platformId)
			{
			}

			@Override
			public void onSplashAdDismiss(double platformId)
			{

			}

			@Override
			public void onSplashAdTick(long millisUntilFinished)
			{

			}

			@Override
			public void onSplashAdLoaded()
			{
				Utils.i("onSplashAdLoaded:");
			}

			@Override
			public void onSplashNoAdError(boolean bTimeout,String error)
			{
				Utils.i("onSplashNoAdError:"+error);
			}
		});
	}

	/**
	 * Same as ShowSplash but through the library's pre-splash call.
	 */
	public static void ShowPreSplash()
	{
		Utils.i("ShowPreSplash");
		if(!StoreInfo.IsAdEnable()) return;

		AdsManager.GetInstance().showPreSplash("hot_splash", Utils.getUnityActivity(),"", R.drawable.kaipinglogo, new ISpashCallBack(){
			@Override
			public void onSplashAdShow(double platformId)
			{
			}

			@Override
			public void onSplashAdClick(double platformId)
			{
			}

			@Override
			public void onSplashAdDismiss(double platformId)
			{

			}

			@Override
			public void onSplashAdTick(long millisUntilFinished)
			{

			}

			@Override
			public void onSplashAdLoaded()
			{
				Utils.i("ShowPreSplash onSplashAdLoaded:");
			}

			@Override
			public void onSplashNoAdError(boolean bTimeout,String error)
			{
				Utils.i("onSplashNoAdError:"+error);
			}
		});
	}

	/**
	 * Interstitial listener; OnShow restarts the cooldown from the moment the ad actually appears,
	 * and show failure or close allows the next request.
	 */
	private static IInteractionCallBack mInteractionAdCallBack = new IInteractionCallBack(){
		@Override
		public void OnAdLoaded(String platformId)
		{
			Utils.i("插屏OnAdLoaded:"+platformId);
		}

		@Override
		public void OnShow(String platformId, double maxprice)
		{
			Utils.i("插屏OnShow:"+platformId);
			mIsStartedInteractionAD = true;
			nInteractionLastTime = getCurTime();
			UMengEvent.InterAdPageShow();
		}

		@Override
		public void OnShowFailed(String error)
		{
			Utils.i("插屏OnShowFailed:"+error);
			mIsStartedInteractionAD = false;
		}

		@Override
		public void OnClose(String platformId, double maxprice)
		{
			Utils.i("插屏OnClose:"+platformId);
			mIsStartedInteractionAD = false;

		}

		@Override
		public void OnClick(String platformId, double maxprice)
		{
			Utils.i("插屏OnClick:"+platformId);
		}

		@Override
		public void OnNoAd(String error)
		{
			Utils.i("插屏OnNoAd");
		}

		@Override
		public void OnVideoStart(String platformID, double maxprice)
		{

		}

		@Override
		public void OnVideoEnd(String platformID, double maxprice)
		{

		}
	};

	/**
	 * Interstitial-video listener; it drives the show-failure counter and reports open, click and
	 * close under InterVideoAdName.
	 */
	private static IInteractionCallBack mInteractionVideoCallBack = new IInteractionCallBack(){
		@Override
		public void OnAdLoaded(String platformId)
		{
			Utils.i("插屏视频OnAdLoaded");
		}

		@Override
		public void OnShow(String platformId, double maxprice)
		{
			Utils.i("插屏视频OnShow");
			mIsStartedVideo = true;
			nInterVideoLastTime = getCurTime();
			// A real show clears the failure count, but bInterVideoShow stays set until OnClose.
			nCurInterVideoShowFail = 0;
			UMengEvent.InterVideoAdPageShow();
			if (mADCallBack != null) mADCallBack.onOpenResult(true,InterVideoAdName);
		}

		@Override
		public void OnShowFailed(String error)
		{
			Utils.i("插屏视频OnShowFailed");
			if (mADCallBack != null) mADCallBack.onOpenResult(false,InterVideoAdName);
		}

		@Override
		public void OnClose(String platformId, double maxprice)
		{
			Utils.i("插屏视频OnClose");
			mIsStartedVideo = false;
			// Closing ends the pending request, so the next call starts without counting a
			// failure.
			bInterVideoShow = false;
			nCurInterVideoShowFail = 0;
			AutoTask.ResetRewardTime();
			if (mADCallBack != null) mADCallBack.onClose(InterVideoAdName);

		}

		@Override
		public void OnClick(String platformId, double maxprice)
		{
			Utils.i("插屏视频OnClick");
			if (mADCallBack != null) mADCallBack.onClicked(InterVideoAdName);
		}

		@Override
		public void OnNoAd(String error)
		{
			Utils.i("插屏视频OnNoAd");
		}

		@Override
		public void OnVideoStart(String platformID, double maxprice)
		{

		}

		@Override
		public void OnVideoEnd(String platformID, double maxprice)
		{

		}
	};

	static boolean mPreloaded = false;
	/**
	 * Skips while any ad is up, otherwise requests only after the cooldown: with
	 * nInteractionLastTime 1000 and a 300 s cooldown, a call at 1300 is refused (300 is not
	 * greater) and one at 1301 goes ahead.
	 */
	public static void ShowInteractionAd()
	{
		long now = getCurTime();
		if(mIsStartedInteractionAD || mIsStartedVideo )
			return;
		if(now - nInteractionLastTime > nInteractionCD)
		{
			AdsManager.GetInstance().showInteractionAd("interaction",Utils.getUnityActivity(),100,100,mInteractionAdCallBack);
			// Stamped at request time as well, so a request that never shows still blocks new ones
			// for the full cooldown.
			nInteractionLastTime = getCurTime();
			Utils.i("ShowInteractionAd");
		}else
			Utils.i("ShowInteractionAd nInteractionLastTime=" + nInteractionLastTime+" curTime="+now);
	}

	/**
	 * Runs on the UI thread; earlier requests that never closed count as failures, and reaching
	 * the limit forces a reload.
	 */
	public static void ShowInteractionVideoAd(String adName)
	{
		// Stored before the playing check, so even a refused call changes the name later
		// interstitial-video callbacks report.
		InterVideoAdName = adName;

		if(!mIsStartedVideo) {
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// A flag still set means the previous request never reached OnClose.
					if (bInterVideoShow)
					{
						nCurInterVideoShowFail++;
					}
					// From a clean state with no close: the first call counts 0, the second 1, the
					// third 2 so bNeedLoad is true.
					boolean bNeedLoad = nCurInterVideoShowFail >= nInterVideoShowFailLimit;
					AdsManager.GetInstance().showInteractionVideoAd(Utils.getUnityActivity(), mWidth, mHeight, mInteractionVideoCallBack, bNeedLoad);
					bInterVideoShow = true;
					// Leaves one failure counted after a forced reload, so the next unclosed call
					// reaches 2 and reloads again.
					if (bNeedLoad)
						nCurInterVideoShowFail = 1;
				}
			});
		}else
			Utils.i("视频正在播放中..");
	}

	/**
	 * Always passes the load flag, without the playing check or touching the failure counters.
	 */
	public static void LoadInteractionVideoAd()
	{
		Utils.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				AdsManager.GetInstance().showInteractionVideoAd(Utils.getUnityActivity(), mWidth, mHeight, mInteractionVideoCallBack, true);
			}
		});
	}

	/**
	 * Reward-video listener; it dismisses the loading dialog on start, close, cancel, end and
	 * error, and holds the retry logic.
	 */
	private static IRewardVideoCallBack mRewardVideoCallBack = new IRewardVideoCallBack(){

		@Override
		public void onPlayStart(String platformID,double maxprice)
		{
			// Playback started, so the error retry budget is reset.
			mIsStartedVideo = true;
			nCurRewardRetry = 0;
			Utils.i("reward onPlayStart");
			hideLoadingDialog();
			UMengEvent.RewardAdPageShow();
		}

		@Override
		public void onClose(String platformID,double maxprice)
		{
			Utils.i("reward OnClose");
			hideLoadingDialog();
			mIsStartedVideo = false;
			if (mADCallBack != null) mADCallBack.onClose(RewardAdName);
		}

		@Override
		public void onPlayCancel(String platformID,double maxprice)
		{
			mIsStartedVideo = false;
			Utils.i("reward onPlayCancel");
			hideLoadingDialog();
		}

		@Override
		public void onPlayEnd(String platformID,double maxprice)
		{
			mIsStartedVideo = false;
			Utils.i("reward onPlayEnd");
			hideLoadingDialog();

			// mCallBack hears only about a finished playback; onReward instead reports an open
			// success to mADCallBack.
			if (mCallBack!=null){
				mCallBack.callback(true);
			}
		}

		@Override
		public void onLoadVideoDone(String platformID) {
			Utils.i("onLoadVideoDone");
		}

		@Override
		public void onClick(String platformID,double maxprice)
		{
			Utils.i("reward onClick");
			if (mADCallBack != null) mADCallBack.onClicked(RewardAdName);
		}

		@Override
		public void onError(String platform,String errorMsg)
		{
			Utils.i("reward onError"+platform+"=="+errorMsg);
			hideLoadingDialog();
			if (!mIsStartedVideo){ //未开始播放奖励视频的错误，才需要尝试继续播放广告
				Utils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For errors from "topon" a toast is shown. Any other error before
						// playback posts another ShowRewardVideo with the same name, up to
						// nRewardRetryLimit times in a row; the next error gives up and resets the count.
						if (TextUtils.equals(platform,"topon")){
							Utils.Toast("奖励正在休息中，待会再试");
						}else if (nCurRewardRetry < nRewardRetryLimit){
							nCurRewardRetry++;
							ShowRewardVideo(RewardAdName);
						}else {
							nCurRewardRetry = 0;
						}

					}
				});
			}
			// Cleared after the check above, and the failure is reported to mADCallBack even when
			// a retry was just posted.
			mIsStartedVideo = false;
			if (mADCallBack != null) mADCallBack.onOpenResult(false,RewardAdName);
		}

		@Override
		public void onReward(String platform,String requesID,double maxprice)
		{
			Utils.i("reward onReward("+platform+","+requesID+")");
			if (mADCallBack != null) mADCallBack.onOpenResult(true,RewardAdName);
		}
	};

	/**
	 * Returns true only when the library accepted the request; it then shows a loading dialog that
	 * the reward listener dismisses.
	 */
	public static boolean ShowRewardVideo(String adName){
		if(!StoreInfo.IsAdEnable()) {
			// With ads disabled the listener still receives a success result while the method
			// returns false.
			if (mADCallBack != null) mADCallBack.onOpenResult(true,adName);
			return false;
		}

		RewardAdName = adName;
		long time = getCurTime();
		Log.i("AdManager","ShowRewardVideo1");
		boolean result = AdsManager.GetInstance().showRewardVideo(Utils.getUnityActivity(), mRewardVideoCallBack,"2d682963fe28d9c15e27b1d1bf0ed357","2d682963fe28d9c15e27b1d1bf0ed357",mExPlatform);
		Utils.i("ShowRewardVideo: " + result+" callback:"+mCallBack);
		if (result){
			showLoadingDialog("播放视频..");
			// Set only on an accepted request; a refused one leaves the previous time.
			nRewardVideoLastTime = time;
			return true;
		}
		return false;
	}

	private static ArrayList<String> mExPlatform;

	/**
	 * One dialog is reused and its message replaced on each call; being cancelable, the user can
	 * dismiss it with back.
	 */
	public static void showLoadingDialog(String tip){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(Utils.getUnityActivity());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		mProgressDialog.setMessage(tip);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
	}

	/**
	 * Does nothing before the first showLoadingDialog.
	 */
	public static void hideLoadingDialog(){
		if (mProgressDialog != null) mProgressDialog.dismiss();
	}

	static String TAG = "Native";
	private static ViewGroup mLayoutRoot;
	/**
	 * Builds the transparent native-ad container once and adds it to the activity's content; later
	 * calls only make it visible again, and a null activity does nothing.
	 */
	public static void CreateRelativeLayout(Activity activity) {
		if (activity == null) {
			return;
		}
		ADLog.i(TAG + ".CreateRelativeLayout activity.hashCode:" + activity.hashCode());
		boolean shouldAddToActivity = false;
		if (mLayoutRoot == null) {
			ADLog.i(TAG + ".new RelativeLayout");
			mLayoutRoot = new RelativeLayout(activity);
			mLayoutRoot.setBackgroundColor(Color.parseColor("#00000000"));
			shouldAddToActivity = true;
		}

		if (shouldAddToActivity) {
			ADLog.i(TAG + ".shouldAddToActivity");
			int screenwidth = DensityUtil.getScreenPortraitWidth(Utils.getUnityActivity());
			// The container is a third of the display height, e.g. 640 px on a 1920 px display,
			// and as wide as the portrait screen.
			int h = Utils.getUnityActivity().getResources().getDisplayMetrics().heightPixels / 3;
			int screenheight = DensityUtil.getScreenHeight(Utils.getUnityActivity());
			ADLog.i(TAG + ".shouldAddToActivity screenWidth=" + screenwidth + ",h=" + h + ",screenheight=" + screenheight);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenwidth, h);
			activity.addContentView(mLayoutRoot, lp);
			ResizeViewWithPercent();
		}
		ADLog.i(TAG + ".mLayoutRoot.setVisibility");
		mLayoutRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * Detaches the container, drops its children and clears the reference, so the next
	 * CreateRelativeLayout builds and adds a new one.
	 */
	public static void closeNativeAd() {
		ADLog.i(TAG + ".closeNativeAd");

		if (mLayoutRoot != null){
			if (mLayoutRoot.getParent() != null){
				((ViewGroup) mLayoutRoot.getParent()).removeView(mLayoutRoot);
			}
			mLayoutRoot.removeAllViews();
		}
		if (mLayoutRoot == null) {
			ADLog.i(TAG + ".mLayoutRoot==null");
			return;
		}
		ADLog.i(TAG + ".setVisibility(GONE)");
		mLayoutRoot.setVisibility(View.GONE);
		mLayoutRoot = null;
		mHidden = false;
	}

	/**
	 * Puts the container's top at 53% of the display height, e.g. 1920 * 53 / 100 = 1017 px with
	 * integer division, and scales it to 90% on the first layout pass; the listener then removes
	 * itself, so the scale is set once.
	 */
	private static void ResizeViewWithPercent() {
		ADLog.i(TAG + ".ResizeViewWithPercent");
		int screenheight = Utils.getUnityActivity().getResources().getDisplayMetrics().heightPixels;
		ADLog.i(TAG + ".ResizeViewWithPercent screen.height=" + screenheight);
		mLayoutRoot.bringToFront();
		int y = screenheight * 53 / 100;
		mLayoutRoot.setY(y);
		mLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int screenwidth = DensityUtil.getScreenPortraitWidth(Utils.getUnityActivity());
						mLayoutRoot.setScaleX(0.9f);
						mLayoutRoot.setScaleY(0.9f);
						ADLog.i(TAG + "onGlobalLayout.mLayoutRoot x=" + mLayoutRoot.getX() + " y=" + mLayoutRoot.getY() + ",screenWidth=" + screenwidth);
						/**
						 * 将我们的listener从观察者中移除
						 */
						mLayoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
		);
	}

	/**
	 * Ensures the container exists and is visible, then asks ControlHelper for a native ad
	 * rendered into it; the callbacks only log, apart from onAdShow clearing mHidden.
	 */
	public static void showNative() {
		CreateRelativeLayout(Utils.getUnityActivity());
		ControlHelper.getInstance().requestAdShow(Utils.getUnityActivity(), AdType.AD_TYPE_NATIVE, mLayoutRoot, false, new ControlHelper.OnAdCallback() {
			@Override
			public void onAdFinish() {
				ADLog.i(TAG + ".requestAdShow.onAdFinish");
			}

			@Override
			public void onVideoEnd() {
				ADLog.i(TAG + ".requestAdShow.onVideoEnd");
			}

			@Override
			public void onAdLoaded(AdType adType) {
				ADLog.i(TAG + ".requestAdShow.onAdLoaded adType=" + adType);
			}

			@Override
			public boolean onCustomShow() {
				return false;
			}

			@Override
			public void onAdShow() {
				ADLog.i(TAG + ".requestAdShow.onAdShow");
				mHidden = false;
			}

			@Override
			public void onAdClick() {
				ADLog.i(TAG + ".requestAdShow.onAdClick");
			}

			@Override
			public void onAdError() {
				ADLog.i(TAG + ".requestAdShow.onAdError");
			}

			@Override
			public int getLogoResId() {
				return 0;
			}
		});
	}

}
