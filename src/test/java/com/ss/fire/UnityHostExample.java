/*
 * Runs the game's whole script once against the stubs and prints what happens instead of asserting
 * it. First three events go to a local AnalyticsServer, and the main looper runs until their
 * upload work finishes. Then AdManager is set up and each kind of ad is shown, tapped and closed
 * as a player would do it. Last, every dialog shown is listed.
 */
package com.ss.fire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.WorkInfo;

import com.ss.fire.Interface.IADCallBack;
import com.ss.fire.ad.AdManager;
import com.ss.fire.ad.MoPubView;

import example.analytics.AnalyticsServer;

import mobi.galrador.framework.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Plays the Unity game's scripts against the plug-in: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run() throws Exception
	{
		Activity activity = UnityHost.start();

		AnalyticsServer server = new AnalyticsServer();
		// The property is set before any event is added, so that their upload reaches this server.
		System.setProperty("analytics.url", server.getUrl());
		Analytics.AddEvent("{\"event\":\"start\"}");
		Analytics.AddEvent("{\"event\":\"level\",\"n\":1}");
		Analytics.AddEvent("{\"event\":\"coin\",\"n\":5}");
		// Idles the main looper for up to a minute; AnalyticsTest expects the batch to wait three
		// seconds before it goes out.
		List<WorkInfo> work = UnityHost.idleUntilFinished();
		System.out.println("Server received: " + server.getUploads());
		for (WorkInfo info : work) System.out.println("Upload work " + info.getState());
		server.stop();

		AdManager.Init(activity);
		AdManager.SetAdCallBack(new IADCallBack() {
			@Override
			public void onOpenResult(boolean success, String adName)
			{
				System.out.println("Game heard onOpenResult(" + success + ", " + adName + ")");
			}

			@Override
			public void onClose(String adName)
			{
				System.out.println("Game heard onClose(" + adName + ")");
			}

			@Override
			public void onClicked(String adName)
			{
				System.out.println("Game heard onClicked(" + adName + ")");
			}
		});
		AdManager.ShowSplash();
		AdManager.ShowPreSplash();
		AdManager.ShowInteractionAd();
		UnityHost.idle();
		// The next request falls inside the 300-second gap and shows nothing, as AdManagerTest
		// checks.
		UnityHost.shown("interstitial").cancel();
		AdManager.ShowInteractionAd();
		AdManager.ShowInteractionVideoAd("video_a");
		UnityHost.idle();
		UnityHost.click(UnityHost.shown("interstitial video"), "Ad");
		// The ad is tapped and then closed, so the game hears an open, a click and a close for
		// video_a.
		UnityHost.shown("interstitial video").cancel();
		UnityHost.idle();
		System.out.println("ShowRewardVideo: " + AdManager.ShowRewardVideo("reward_a"));
		UnityHost.idle();
		UnityHost.click(UnityHost.shown("reward"), "Close");
		UnityHost.idle();

		AdManager.showNative();
		UnityHost.idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The native root that showNative adds is the last child of the content view.
		View root = content.getChildAt(content.getChildCount() - 1);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		System.out.println("Native root " + root.getWidth() + "x" + root.getHeight() + " at y=" + root.getY()
				+ " scale=" + root.getScaleX() + " on a " + screen.widthPixels + "x" + screen.heightPixels + " screen");
		AdManager.closeNativeAd();
		System.out.println("Native root attached after close: " + (root.getParent() != null));

		activity.addContentView(new MoPubView(activity), new ViewGroup.LayoutParams(100, 50));
		System.out.println("Added a MoPubView to the activity");

		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The reward spinner is a ProgressDialog and is named here as one; the ad dialogs use
			// their label as the title.
			CharSequence title = dialog instanceof ProgressDialog ? "loading spinner" : shadowOf(dialog).getTitle();
			System.out.println("Shown: " + title + (dialog.isShowing() ? " (still on screen)" : ""));
		}
	}
}
