/*
 * Checks that analytics events are batched and uploaded through WorkManager to a local
 * AnalyticsServer. setUp snapshots the static state of WorkManagerImpl, Analytics and UnityPlayer,
 * starts a host with a validated network and points analytics.url at the server. tearDown cancels
 * all work and waits for that before it stops the server and restores the statics. The tests run
 * the main looper until the work finishes or a minute passes.
 */
package mobi.galrador.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.ss.fire.UnityHost;
import com.unity3d.player.UnityPlayer;

import example.analytics.AnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	private Map<Field, Object> saved;
	private AnalyticsServer server;

	@Before
	public void setUp() throws Exception
	{
		// WorkManager and the batch start anew in each test, as in a new process.
		saved = UnityHost.save(WorkManagerImpl.class, Analytics.class, UnityPlayer.class);
		UnityHost.start();
		server = new AnalyticsServer();
		System.setProperty("analytics.url", server.getUrl());
	}

	@After
	public void tearDown() throws Exception
	{
		WorkManager.getInstance(UnityPlayer.currentActivity).cancelAllWork().getResult().get();
		server.stop();
		System.clearProperty("analytics.url");
		UnityHost.restore(saved);
	}

	@Test
	public void eventsAddedTogetherGoOutAsOneUploadAfterThreeSeconds() throws Exception
	{
		Analytics.AddEvent("{\"a\":1}");
		Analytics.AddEvent("{\"b\":2}");
		Analytics.AddEvent("{\"c\":3}");
		// At 2.9 s of looper time, plus 300 ms of real time for the worker, nothing has been
		// uploaded yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		Thread.sleep(300);
		assertTrue(server.getUploads().isEmpty());

		List<WorkInfo> work = UnityHost.idleUntilFinished();
		// All three events go out together in one upload, in the order they were added.
		assertEquals(List.of(List.of("{\"a\":1}", "{\"b\":2}", "{\"c\":3}")), server.getUploads());
		assertEquals(1, work.stream().filter(info -> info.getState() == WorkInfo.State.SUCCEEDED).count());
		// Each upload's request queue is stopped once its reply is in.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!(thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)) continue;
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void aListThatIsNoJsonArrayFailsForGood() throws Exception
	{
		// This batch is not a JSON array, so the work ends FAILED and the server gets nothing.
		Analytics.AddEvent("{\"a\":");
		List<WorkInfo> work = UnityHost.idleUntilFinished();
		assertEquals(WorkInfo.State.FAILED, work.get(0).getState());
		assertTrue(server.getUploads().isEmpty());
	}

	@Test
	public void anUnreachableServerIsRetried() throws Exception
	{
		server.stop();
		Analytics.AddEvent("{\"a\":1}");
		// Waiting stops once the first attempt has failed and the work is ENQUEUED again for a
		// retry.
		List<WorkInfo> work = UnityHost.idleUntil(infos -> infos.get(0).getState().isFinished()
				|| infos.get(0).getState() == WorkInfo.State.ENQUEUED && infos.get(0).getRunAttemptCount() > 0);
		assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
		assertEquals(1, work.get(0).getRunAttemptCount());
	}

	@Test
	public void theTwentyFirstEventStartsANewBatch() throws Exception
	{
		// A batch holds at most twenty events, so 21 events give uploads of 20 and 1; the sizes
		// are sorted because the two uploads may arrive in either order.
		for (int i = 1; i <= 21; i++) Analytics.AddEvent(String.valueOf(i));
		UnityHost.idleUntilFinished();
		List<Integer> sizes = new ArrayList<>();
		for (List<String> upload : server.getUploads()) sizes.add(upload.size());
		sizes.sort(null);
		assertEquals(Arrays.asList(1, 20), sizes);
	}
}
