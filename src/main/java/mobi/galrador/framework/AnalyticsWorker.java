/*
 * Sends one queued batch. It joins the event strings into a bracketed, comma-separated list, POSTs
 * that list as the form field datas, and maps the server reply to a WorkManager result. doWork
 * blocks on a RequestFuture for up to 30 seconds, which keeps the worker thread until the network
 * answers. The endpoint comes from the analytics.url system property, with a built-in fallback.
 */
package mobi.galrador.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AnalyticsWorker extends Worker {

    private Context context;

    public AnalyticsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        String eventsStr = TextUtils.join(",",  getInputData().getStringArray("events"));
        // No quoting is added, so the events {"x":1} and {"y":2} become [{"x":1},{"y":2}].
        final String events = "[" + eventsStr + "]";
        Log.d("events", events);
        RequestFuture<String> future = RequestFuture.newFuture();

        RequestQueue queue = Volley.newRequestQueue(context);
        // The same future is both the success and the error listener, so a failed request surfaces
        // as an ExecutionException from get.
        StringRequest postRequest = new StringRequest(Request.Method.POST, System.getProperty("analytics.url", "https://analytics.example/eventv5"), future, future)
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("datas", events);
                return params;
            }
        };

        queue.add(postRequest);

        try {
            String response = future.get(30, TimeUnit.SECONDS);
            Log.d("events", response);
            // The reply is compared as a quoted JSON string. "ok" finishes the work, "err" drops
            // the batch for good, and any other reply asks WorkManager to run it again later.
            if(response.equals("\"ok\"")) {
                Log.d("events", "success");
                return Result.success();
            } else if(response.equals("\"err\"")) {
                Log.d("events", "err");
                return Result.failure();
            } else {
                Log.d("events", "retry");
                return Result.retry();
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return Result.retry();
        } finally {
            // The queue is created for each run and stopped in every outcome, so its threads don't
            // outlive the worker.
            queue.stop();
        }
    }
}
