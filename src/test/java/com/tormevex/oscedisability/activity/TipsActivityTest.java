/*
 * Checks the tips screen against the test server; its "home" extra chooses between general tips
 * and the user's premium tips. It covers paging with the next and previous cards, leaving with a
 * slide, and what shows when offline, on an HTTP error or when the server cannot be reached.
 */
package com.tormevex.oscedisability.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.ServerSupport;
import com.tormevex.oscedisability.webservice.RetrofitClientInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TipsActivityTest extends ServerSupport {

    /**
     * setup runs the whole start-up, so the tips request is already under way when this returns.
     */
    private static TipsActivity start(String home) {
        return Robolectric.buildActivity(TipsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class).putExtra("home", home)).setup().get();
    }

    @Test
    public void tipsArePagedByTheCards() throws Exception {
        TipsActivity activity = start("home");
        UltraViewPager pager = activity.findViewById(R.id.ultraViewpager);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Paging is checked relative to wherever the pager starts.
        int first = pager.getCurrentItem();
        activity.findViewById(R.id.cardNext).performClick();
        assertEquals(first + 1, pager.getCurrentItem());
        activity.findViewById(R.id.cardPrevious).performClick();
        assertEquals(first, pager.getCurrentItem());
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.exit_in_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void premiumShowsOnlyTheUsersTips() throws Exception {
        TipsActivity activity = start("premium");
        UltraViewPager pager = activity.findViewById(R.id.ultraViewpager);
        await(() -> pager.getAdapter() != null);
        // The pause and idle give any second request time to arrive, so the list proves premium
        // mode asks only for premium tips.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("/webservice/get_premium_tips"), server.requests);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void offlineOrAFailingServerShowsAToastAndAnHttpErrorNoTips() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen toasts at once and sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start("home");
        assertEquals("Please Check Your Internet Connection.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A path the server does not serve makes both modes get an HTTP error: the loader closes
        // and no adapter is set.
        RetrofitClientInstance.BASE_URL = server.url() + "missing/";
        for (String home : new String[]{"home", "premium"}) {
            TipsActivity activity = start(home);
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(((UltraViewPager) activity.findViewById(R.id.ultraViewpager)).getAdapter());
        }
        // A stopped server gives a connection failure, and the toast shows its message.
        server.stop();
        start("home");
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("Failed to connect to "));
    }
}
