/*
 * Drives AdManager against the stub ad SDK under Robolectric and checks what the game hears and
 * which ad dialogs appear, telling them apart by title. The test class is itself the game's
 * IADCallBack and records each call as text in heard. setUp snapshots the static state of
 * AdManager, AutoTask and UnityPlayer and tearDown puts it back, so timers and flags set in one
 * test do not leak into the next. set moves AdManager's private static timers by reflection.
 */
package com.ss.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.fire.Interface.IADCallBack;
import com.ss.fire.ad.AdManager;
import com.ss.fire.ad.MoPubView;
import com.ss.lib_ads.IRewardVideoCallBack;
import com.unity3d.player.UnityPlayer;
import com.ybgreate.wdyy.shhcr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Each kind of ad, driven through AdManager as the game's scripts drive them. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest implements IADCallBack
{
	private final List<String> heard = new ArrayList<>();
	private Map<Field, Object> saved;
	private Activity activity;

	@Before
	public void setUp() throws Exception
	{
		// The snapshot comes before currentActivity and the callback are changed, so restore
		// undoes both.
		saved = UnityHost.save(AdManager.class, AutoTask.class, UnityPlayer.class);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		AdManager.SetAdCallBack(this);
	}

	@After
	public void tearDown() throws Exception
	{
		UnityHost.restore(saved);
	}

	@Override
	public void onOpenResult(boolean success, String adName)
	{
		heard.add("onOpenResult(" + success + ", " + adName + ")");
	}

	@Override
	public void onClose(String adName)
	{
		heard.add("onClose(" + adName + ")");
	}

	@Override
	public void onClicked(String adName)
	{
		heard.add("onClicked(" + adName + ")");
	}

	private static long shown(String title)
	{
		// Counts every dialog shown so far, open or closed, whose title equals title exactly, so
		// the tests compare running totals.
		return ShadowDialog.getShownDialogs().stream().filter(d -> title.contentEquals(shadowOf(d).getTitle())).count();
	}

	private static void set(String field, Object value) throws Exception
	{
		Field f = AdManager.class.getDeclaredField(field);
		f.setAccessible(true);
		// The target is null because the field is static; a misspelt name throws
		// NoSuchFieldException.
		f.set(null, value);
	}

	@Test
	public void splashAndPreSplashShowTheHotSplash()
	{
		AdManager.ShowSplash();
		AdManager.ShowPreSplash();
		assertEquals(2, shown("splash hot_splash"));
	}

	/** An activity of a build whose ad_enable is false. */
	public static class AdsOffActivity extends Activity
	{
		private Resources resources;

		@Override
		public Resources getResources()
		{
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public boolean getBoolean(int id)
					{
						// Only ad_enable reads false; any other id keeps its real value, and the
						// wrapper is built once and then reused.
						return id != R.bool.ad_enable && super.getBoolean(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void withAdsOffNoSplashShowsAndRewardsAreGranted()
	{
		UnityPlayer.currentActivity = Robolectric.buildActivity(AdsOffActivity.class).setup().get();
		AdManager.ShowSplash();
		AdManager.ShowPreSplash();
		// With ads off, the reward call returns false, yet the game still hears a successful open,
		// so the player is rewarded, and no dialog appears at all.
		assertFalse(AdManager.ShowRewardVideo("reward_a"));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(List.of("onOpenResult(true, reward_a)"), heard);
	}

	@Test
	public void interstitialIsAskedAtMostOnceIn300sAndNotWhileAnAdShows() throws Exception
	{
		AdManager.ShowInteractionAd();
		UnityHost.idle();
		ShadowDialog.getLatestDialog().cancel();
		UnityHost.idle();
		// The last interstitial was shown moments ago, so this request falls inside the 300-second
		// gap and shows nothing.
		AdManager.ShowInteractionAd();
		set("nInteractionLastTime", AdManager.getCurTime() - 299);
		// A last show 299 seconds back is still under 300, so this one is skipped too.
		AdManager.ShowInteractionAd();
		assertEquals(1, shown("interstitial interaction 100x100"));

		set("nInteractionLastTime", AdManager.getCurTime() - 301);
		// 301 seconds back passes the gap, so a second interstitial shows.
		AdManager.ShowInteractionAd();
		UnityHost.idle();
		assertEquals(2, shown("interstitial interaction 100x100"));
		set("nInteractionLastTime", 0L);
		// The gap is long past, but the second interstitial is still open, so nothing new shows.
		AdManager.ShowInteractionAd();
		assertEquals(2, shown("interstitial interaction 100x100"));
		ShadowDialog.getLatestDialog().cancel();
		UnityHost.idle();

		AdManager.ShowInteractionVideoAd("video_a");
		UnityHost.idle();
		set("nInteractionLastTime", 0L);
		// An open interstitial video also blocks the plain interstitial, even with its timer
		// cleared.
		AdManager.ShowInteractionAd();
		assertEquals(2, shown("interstitial interaction 100x100"));
	}

	@Test
	public void interstitialVideoAtInitsSizeReportsToTheGame()
	{
		AdManager.Init(activity);
		DisplayMetrics real = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		// Without Init the other tests see 100x100; after Init the label carries the display's
		// real pixel size.
		AdManager.ShowInteractionVideoAd("video_a");
		UnityHost.idle();
		UnityHost.click(ShadowDialog.getLatestDialog(), "Ad");
		ShadowDialog.getLatestDialog().cancel();
		UnityHost.idle();
		assertEquals(1, shown("interstitial video " + real.widthPixels + "x" + real.heightPixels));
		assertEquals(List.of("onOpenResult(true, video_a)", "onClicked(video_a)", "onClose(video_a)"), heard);
		// Closing the video also restarts the reward timer.
		assertTrue(AdManager.getCurTime() - AutoTask.nRewardStartTime <= 1);
	}

	@Test
	public void theThirdUnclosedInterstitialVideoRequestForcesAReload()
	{
		// Nothing is closed between calls: the first two ask for the ad as it is, and from the
		// third on each asks for a reload, giving two of each.
		for (int i = 0; i < 4; i++) AdManager.ShowInteractionVideoAd("video_a");
		assertEquals(2, shown("interstitial video 100x100"));
		assertEquals(2, shown("interstitial video 100x100 reloaded"));

		UnityHost.idle();
		// Closing every dialog resets the count, so the next two requests are plain again.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.cancel();
		UnityHost.idle();
		AdManager.ShowInteractionVideoAd("video_a");
		AdManager.ShowInteractionVideoAd("video_a");
		assertEquals(4, shown("interstitial video 100x100"));

		// The explicit load asks for a reload, the third in this test.
		AdManager.LoadInteractionVideoAd();
		assertEquals(3, shown("interstitial video 100x100 reloaded"));
	}

	@Test
	public void rewardVideoShowsTheSpinnerUntilPlaybackAndRewardsOnClose()
	{
		assertTrue(AdManager.ShowRewardVideo("reward_a"));
		// The latest dialog is the loading spinner; it must be gone once queued work runs and
		// playback begins.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		UnityHost.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The game hears onClose only when the reward dialog is closed.
		UnityHost.click(UnityHost.shown("reward"), "Close");
		UnityHost.idle();
		assertEquals(List.of("onOpenResult(true, reward_a)", "onClose(reward_a)"), heard);
	}

	@Test
	public void rewardErrorsFailTheOpenAndAskAgainTwiceBeforePlaybackAndToastForTopon() throws Exception
	{
		Field field = AdManager.class.getDeclaredField("mRewardVideoCallBack");
		field.setAccessible(true);
		// The stub SDK never raises onError, so the test takes AdManager's own reward callback by
		// reflection and feeds it errors.
		IRewardVideoCallBack callBack = (IRewardVideoCallBack) field.get(null);
		String title = "reward video 2d682963fe28d9c15e27b1d1bf0ed357";

		AdManager.ShowRewardVideo("reward_a");
		// Of three errors before playback only two ask again, which gives three reward dialogs in
		// all.
		for (int i = 0; i < 3; i++) callBack.onError("admob", "no fill");
		assertEquals(3, shown(title));
		// A topon error asks for no new ad but toasts the player and hides the spinner.
		callBack.onError("topon", "no fill");
		assertEquals(3, shown(title));
		assertEquals("奖励正在休息中，待会再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		UnityHost.idle();
		callBack.onError("admob", "playback failed");
		assertEquals(3, shown(title));
		// Each of the five errors reports a failed open to the game.
		assertEquals(5, heard.size());
		assertTrue(heard.stream().allMatch("onOpenResult(false, reward_a)"::equals));
	}

	@Test
	public void nativeRootIsAThirdOfTheScreenAt53PercentAndCloseDropsIt()
	{
		AdManager.showNative();
		UnityHost.idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup root = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals(Math.min(screen.widthPixels, screen.heightPixels), root.getWidth());
		assertEquals(screen.heightPixels / 3, root.getHeight());
		// The offset uses integer maths: on a screen 1920 pixels tall the root is 640 high at y
		// 1017 (101760 / 100, truncated).
		assertEquals(screen.heightPixels * 53 / 100, root.getY(), 0);
		assertEquals(0.9f, root.getScaleX(), 0);
		assertEquals(1, root.getChildCount());

		AdManager.closeNativeAd();
		// Close detaches the root, and the next showNative builds a new one instead of reusing it.
		assertNull(root.getParent());
		AdManager.showNative();
		assertNotSame(root, content.getChildAt(content.getChildCount() - 1));
	}

	@Test
	public void moPubViewIsAFrameLayoutForOtherCode()
	{
		View view = new MoPubView(activity);
		activity.addContentView(view, new FrameLayout.LayoutParams(100, 50));
		assertTrue(view instanceof FrameLayout && view.isAttachedToWindow());
	}
}
