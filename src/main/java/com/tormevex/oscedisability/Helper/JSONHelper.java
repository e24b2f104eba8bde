/*
 * Sends key-value pairs as a form-encoded POST through a shared OkHttp client and reports through
 * OnAsyncLoader. The work starts in the constructor, so creating the object is the call.
 */
package com.tormevex.oscedisability.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form to a URL off the main thread. onStart runs before the request; onResult with the
 * body, then onStop, run on the main thread. A failed request gets onStop alone.
 */
public class JSONHelper {

    /**
     * Shared by every instance, so all requests use one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public JSONHelper(Context context, String url, HashMap<String, String> postDataParams, final OnAsyncLoader loader) {
        final Handler main = new Handler(Looper.getMainLooper());
        FormBody.Builder form = new FormBody.Builder();
        // The HashMap's iteration order sets the field order in the body, and that is not the
        // insertion order.
        for (Map.Entry<String, String> param : postDataParams.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // Runs synchronously on the caller's thread, before the request is queued.
        loader.onStart();
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A transport failure reaches only onStop; onResult is not called.
                main.post(loader::onStop);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read here on OkHttp's thread, because string() blocks until the whole body
                // arrives. Any HTTP status, error codes included, reaches onResult.
                final String body = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loader.onResult(body);
                        } catch (JSONException e) {
                            // A JSONException from onResult is only printed, and onStop still runs
                            // after it.
                            e.printStackTrace();
                        }
                        loader.onStop();
                    }
                });
            }
        });
    }
}
