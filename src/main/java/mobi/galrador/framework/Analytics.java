/*
 * Batches analytics event strings into one delayed WorkManager job that waits for a network
 * connection. AddEvent looks up the job started last. If that job has not run yet, AddEvent
 * cancels it and enqueues a replacement carrying the gathered events plus the new one; otherwise
 * it starts a new list. The static events list and lastWorkUUID are shared state, and startWork
 * keeps them in step.
 */
package mobi.galrador.framework;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Analytics {

    /**
     * Id of the most recently enqueued request; it is null before the first event, which always
     * starts a fresh batch.
     */
    private static UUID lastWorkUUID;

    private static ArrayList<String> events = new ArrayList<>();

    public static void AddEvent(String event) {
        // Merging stops at 20 events: with 20 pending, the 21st starts a new list, and the older
        // job is left to run.
        if (lastWorkUUID != null && events.size() < 20) {
            try {
                WorkInfo workInfo = WorkManager.getInstance(UnityPlayer.currentActivity).getWorkInfoById(lastWorkUUID).get();
                // Still waiting to run: replace the pending request with one carrying the extra event
                if (workInfo.getState() == WorkInfo.State.ENQUEUED || workInfo.getState() == WorkInfo.State.BLOCKED) {
                    // Blocks until the cancel completes, so the replacement alone carries the
                    // earlier events.
                    WorkManager.getInstance(UnityPlayer.currentActivity).cancelWorkById(workInfo.getId()).getResult().get();
                    events.add(event);
                    startWork(events.toArray(new String[0]));
                    return;
                }
            } catch (Exception e) {
                // fall through and start a fresh batch
            }
        }
        events = new ArrayList<>();
        events.add(event);
        startWork(events.toArray(new String[0]));
    }


    private static void startWork(String[] events) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AnalyticsWorker.class)
                .setConstraints(constraints)
                .setInitialDelay(3, TimeUnit.SECONDS)
                .setInputData(new Data.Builder().putStringArray("events", events).build())
                .build();
        WorkManager.getInstance(UnityPlayer.currentActivity).beginWith(request).enqueue();
        // Each replacement gets a new id and restarts the 3-second delay.
        lastWorkUUID = request.getId();
    }

}
