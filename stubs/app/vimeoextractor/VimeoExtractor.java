// Replacement for the vimeoextractor library, which no registry that this project reaches serves: it
// reads a video's stream list (request.files.progressive) from the player server named by playerUrl.
package vimeoextractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VimeoExtractor {

    /** The player server, a setting; a run may point it at another. */
    public static String playerUrl = "https://player.vimeo.com/";

    private static final VimeoExtractor instance = new VimeoExtractor();
    private final OkHttpClient client = new OkHttpClient();

    public static VimeoExtractor getInstance() {
        return instance;
    }

    /** Fetches off the main thread and calls the listener there; the referrer is sent when given. */
    public void fetchVideoWithIdentifier(final String identifier, String referrer, final OnVimeoExtractionListener listener) {
        Request.Builder request = new Request.Builder().url(playerUrl + "video/" + identifier + "/config");
        if (referrer != null) {
            request.header("Referer", referrer);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Map<String, String> streams = new HashMap<>();
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        throw new IOException("Video " + identifier + ": HTTP " + answer.code());
                    }
                    JSONArray files = new JSONObject(answer.body().string()).getJSONObject("request")
                            .getJSONObject("files").getJSONArray("progressive");
                    for (int i = 0; i < files.length(); i++) {
                        streams.put(files.getJSONObject(i).getString("quality"), files.getJSONObject(i).getString("url"));
                    }
                } catch (IOException | JSONException e) {
                    listener.onFailure(e);
                    return;
                }
                // Only the stream map is filled; the library's VimeoVideo also carries title,
                // duration and thumbnails from the same config.
                listener.onSuccess(new VimeoVideo(streams));
            }
        });
    }
}
