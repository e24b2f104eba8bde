/*
 * Plays a Vimeo video in a WebView. It reads the link from the "video" intent extra, resolves it
 * through VimeoExtractor to its 720p stream URL and loads that URL into the WebView. If extraction
 * fails or no 720p stream exists, it shows a toast instead.
 */
package com.tormevex.oscedisability.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tormevex.oscedisability.R
import vimeoextractor.OnVimeoExtractionListener
import vimeoextractor.VimeoExtractor
import vimeoextractor.VimeoVideo

class ApieVideoActivity : AppCompatActivity() {

    lateinit var webview: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apie_video)
        Initialization()
    }

    fun Initialization(){
        webview = findViewById(R.id.webview)
        // A missing extra throws at the non-null assertion, and a link shorter than nine
        // characters throws in substring.
        val path = intent.getStringExtra("video")
        // the Vimeo identifier is the last 9 characters of the link
        VimeoExtractor.getInstance()
            .fetchVideoWithIdentifier(path!!.substring(path.length-9), null, object:
                OnVimeoExtractionListener {
                override fun onSuccess(video: VimeoVideo) {
                    //to play video in 720 resolution
                    val hdStream = video.streams.get("720p")
                        ?: return onFailure(IllegalStateException("No 720p stream"))
                    // Posting to the WebView runs the load on the main thread whatever thread
                    // delivers the result.
                    webview.post { webview.loadUrl(hdStream) }
                }

                override fun onFailure(throwable: Throwable) {
                    // The toast is made on the main thread, whatever thread reports the failure.
                    runOnUiThread {
                        Toast.makeText(this@ApieVideoActivity, "Could not load video", Toast.LENGTH_SHORT).show()

                    }

                }
            })

    }
}
