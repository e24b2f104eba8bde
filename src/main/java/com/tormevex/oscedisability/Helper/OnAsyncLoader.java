/*
 * The three callbacks a JSONHelper calls in order: onStart, onResult on success, then onStop.
 */
package com.tormevex.oscedisability.Helper;

import org.json.JSONException;

/** Callbacks of a {@link JSONHelper} request, all on the main thread. */
public interface OnAsyncLoader {

    void onResult(String jsondata) throws JSONException;

    void onStart();

    void onStop();
}
