package com.ss.fire;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.unity3d.player.UnityPlayer;

import mobi.galrador.framework.AnalyticsWorker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Plays the part of the Unity game that hosts the plug-in, for the example and the tests. */
public class UnityHost
{
	/** The game's activity, WorkManager started as the merged manifest does, a validated network. */
	public static Activity start()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		shadowOf(capabilities).addCapability(NET_CAPABILITY_INTERNET);
		shadowOf(capabilities).addCapability(NET_CAPABILITY_VALIDATED);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
		WorkManager.initialize(activity, new Configuration.Builder().build());
		return activity;
	}

	/** Runs the main looper until the upload work satisfies done, or a minute has passed. */
	public static List<WorkInfo> idleUntil(Predicate<List<WorkInfo>> done) throws Exception
	{
		long end = System.currentTimeMillis() + 60_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			List<WorkInfo> infos = WorkManager.getInstance(UnityPlayer.currentActivity)
					.getWorkInfosByTag(AnalyticsWorker.class.getName()).get();
			if (done.test(infos) || System.currentTimeMillis() > end) return infos;
			Thread.sleep(20);
		}
	}

	public static List<WorkInfo> idleUntilFinished() throws Exception
	{
		return idleUntil(infos -> infos.stream().allMatch(info -> info.getState().isFinished()));
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view in the dialog that reads text, as a player would. */
	public static void click(Dialog dialog, String text)
	{
		ArrayList<View> views = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) if (text.contentEquals(((TextView) view).getText())) view.performClick();
	}

	/** The last dialog shown whose title starts with title. */
	public static Dialog shown(String title)
	{
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			CharSequence shownTitle = shadowOf(dialog).getTitle();
			if (shownTitle != null && shownTitle.toString().startsWith(title)) found = dialog;
		}
		return found;
	}

	/**
	 * The static state of classes that keep it for the whole process, so that a test can leave it
	 * as it found it with restore.
	 */
	public static Map<Field, Object> save(Class<?>... classes) throws Exception
	{
		Map<Field, Object> saved = new HashMap<>();
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
				field.setAccessible(true);
				saved.put(field, field.get(null));
			}
		}
		return saved;
	}

	public static void restore(Map<Field, Object> saved) throws Exception
	{
		for (Map.Entry<Field, Object> entry : saved.entrySet()) entry.getKey().set(null, entry.getValue());
	}
}
