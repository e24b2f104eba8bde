/*
 * Builds Retrofit services for the app's web service, with Gson conversion and callbacks on the
 * main thread.
 */
package com.tormevex.oscedisability.webservice;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {

    /** The app's web service, the one server setting of every call; a run may point it elsewhere. */
    public static String BASE_URL = "https://www.course-app.example/webservice/";

    /**
     * Reads BASE_URL on each call, so a change affects only services created after it. Each call
     * builds a new Retrofit and Handler. BASE_URL must end in '/' for relative paths to resolve
     * beneath it.
     */
    public static <S> S createService(Class<S> serviceClass) {
        // callbacks run on the main thread, as the screens update their views from them
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(serviceClass);
    }
}
