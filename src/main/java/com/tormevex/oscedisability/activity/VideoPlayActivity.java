/*
 * Plays a Vimeo video in a WebView. Initialization takes the "VideoId" extra and asks
 * VimeoExtractor for the video's stream list. It then loads the 720p stream URL into the page's
 * WebView, or shows a short toast when extraction fails or no 720p stream exists.
 */
package com.tormevex.oscedisability.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tormevex.oscedisability.R;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class VideoPlayActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_play);
        Initialization();
        Log.v("XXX",""+getIntent().getStringExtra("VideoId"));
    }

    public void Initialization(){
        String url = getIntent().getStringExtra("VideoId");
        VimeoExtractor vimeoExtractor = VimeoExtractor.getInstance();
        // Only the last nine characters of the extra are passed as the identifier, so the extra
        // may be a full URL ending in the id; a missing extra, or one shorter than nine
        // characters, throws here before any request is made.
        vimeoExtractor.fetchVideoWithIdentifier(url.substring(url.length() - 9), "https://www.sample-host.example",
                new OnVimeoExtractionListener() {
                    @Override
                    public void onSuccess(final VimeoVideo video) {
                        final String hdStream = video.getStreams().get("720p");
                        if (hdStream == null) {
                            // A missing 720p entry is routed through the same failure path as an
                            // extraction error, so the user sees one message for both.
                            onFailure(new IllegalStateException("No 720p stream"));
                            return;
                        }
                        final WebView mWebView = findViewById(R.id.webView);
                        // Both the load and the failure toast are posted to the UI thread, since
                        // WebView and Toast must be used there and the listener is not assumed to
                        // run on it.
                        mWebView.post(new Runnable() {

                            @Override
                            public void run() {
                                mWebView.loadUrl(hdStream);
                            }
                        });

                    }
                    @Override
                    public void onFailure(Throwable throwable) {
                        runOnUiThread(() -> Toast.makeText(VideoPlayActivity.this, "Could not load video", Toast.LENGTH_SHORT).show());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_in_right);
    }
}
