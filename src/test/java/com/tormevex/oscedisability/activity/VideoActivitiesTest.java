/*
 * Checks the two video screens, which read a player link from different extras ("video" and
 * "VideoId"). Each fetches the link's stream list from the test server through VimeoExtractor and
 * loads the 720p stream into a WebView, or shows a toast when that fails.
 */
package com.tormevex.oscedisability.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.ServerSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class VideoActivitiesTest extends ServerSupport {

    private static Intent intent(Class<?> screen, String extra, String link) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, link);
    }

    @Test
    public void apieVideoLoadsThe720pStreamOfTheLinksId() throws Exception {
        // The id in the link decides the stream: 353254220 leads to files/353254220-720p.mp4 on
        // the server.
        ApieVideoActivity activity = Robolectric.buildActivity(ApieVideoActivity.class,
                intent(ApieVideoActivity.class, "video", "https://player.vimeo.com/video/353254220")).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        await(() -> (server.url() + "files/353254220-720p.mp4").equals(shadowOf(webview).getLastLoadedUrl()));
    }

    @Test
    public void aVideoWithoutA720pStreamOrOfAnUnknownIdShowsAToast() throws Exception {
        // This video lists only a 360p stream, so both screens toast rather than load a lower
        // quality.
        JsonObject lowResolution = new JsonObject();
        lowResolution.addProperty("360p", "files/111111111-360p.mp4");
        server.data.getAsJsonObject("videos").add("111111111", lowResolution);
        Robolectric.buildActivity(ApieVideoActivity.class, intent(ApieVideoActivity.class, "video", "https://player.vimeo.com/video/111111111")).setup();
        await(() -> "Could not load video".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting makes the next wait see only a toast from the next screen.
        ShadowToast.reset();
        Robolectric.buildActivity(VideoPlayActivity.class, intent(VideoPlayActivity.class, "VideoId", "https://player.vimeo.com/video/111111111")).setup();
        await(() -> "Could not load video".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // An id the server does not know makes the fetch itself fail, which ends in the same
        // toast.
        Robolectric.buildActivity(ApieVideoActivity.class, intent(ApieVideoActivity.class, "video", "https://player.vimeo.com/video/999999999")).setup();
        await(() -> "Could not load video".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoPlayLoadsTheStreamAndSlidesOutOnBack() throws Exception {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                intent(VideoPlayActivity.class, "VideoId", "https://player.vimeo.com/video/384230977")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        await(() -> (server.url() + "files/384230977-720p.mp4").equals(shadowOf(webView).getLastLoadedUrl()));
        // Back slides the screen out: the next one enters from the left as this one exits right.
        activity.onBackPressed();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(R.anim.enter_from_left, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_in_right, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
