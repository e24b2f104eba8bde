/*
 * Binds each list adapter in a real list view on a started GameActivity, then checks the rows
 * drawn and what a tap does. Lists come from lenient JSON through Gson, and started screens are
 * read from the host's queue of intents. The game adapter is also driven through its billing
 * callbacks to show when it records a purchase and opens the game.
 */
package com.tormevex.oscedisability.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pixplicity.easyprefs.library.Prefs;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.activity.GameActivity;
import com.tormevex.oscedisability.webservice.responsepojo.ExperienceModel;
import com.tormevex.oscedisability.webservice.responsepojo.GameModel;
import com.tormevex.oscedisability.webservice.responsepojo.SupportReplyResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Each adapter in its list on a screen of the app, as the screens that hold them join them. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own host. The host serves as
     * context, shows each list and records the screens a tap starts.
     */
    private final Activity host = Robolectric.buildActivity(GameActivity.class).setup().get();

    /**
     * Gson reads a string leniently, so the test JSON may use bare names and single quotes.
     */
    private <T> T list(String json, TypeToken<T> type) {
        return new Gson().fromJson(json, type.getType());
    }

    /**
     * Each call replaces the host's content with a new list. The idle lays it out so the holder at
     * that position exists; a row left unbound would give null here.
     */
    private View row(RecyclerView.Adapter<?> adapter, int position) {
        RecyclerView recyclerView = new RecyclerView(host);
        recyclerView.setLayoutManager(new LinearLayoutManager(host));
        recyclerView.setAdapter(adapter);
        host.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the queue, so two checks need two starts; with none it
     * fails on null.
     */
    private String startedScreen() {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chatRowsShowTheUsersOrTheAdminsBubble() {
        // Status 0 marks the user's message and 1 the admin's. Each row holds both bubbles and
        // hides the other one.
        List<SupportReplyResp.Result> chat = list("[{status: '0', message: 'Is there parking?', createdDate: '10:00'},"
                + "{status: '1', message: 'Yes, behind the centre.', createdDate: '10:05'}]", new TypeToken<List<SupportReplyResp.Result>>() {});
        StickyListHeadersListView listView = new StickyListHeadersListView(host);
        listView.setAdapter(new ChatAdapter(host, new ArrayList<>(), chat));
        host.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();
        View user = listView.getListChildAt(0);
        View admin = listView.getListChildAt(1);
        assertEquals(View.VISIBLE, user.findViewById(R.id.cardUser).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.cardAdmin).getVisibility());
        assertEquals("Is there parking?", text(user, R.id.txtUser));
        assertEquals("10:00", text(user, R.id.txtUserTime));
        assertEquals(View.GONE, admin.findViewById(R.id.cardUser).getVisibility());
        assertEquals("Yes, behind the centre.", text(admin, R.id.txtAdmin));
        assertEquals("10:05", text(admin, R.id.txtAdminTime));
    }

    @Test
    public void anExperienceShowsItsNameAndHandsItOnWhenTapped() {
        ArrayList<ExperienceModel> experiences = list("[{button_name: 'Drug round', image_url: 'file:///none.png'},"
                + "{button_name: 'Handover', image_url: 'file:///none.png'}]", new TypeToken<ArrayList<ExperienceModel>>() {});
        List<String> tapped = new ArrayList<>();
        // Tapping hands the item's button name to the callback; position 1 shows it is not always
        // the first item.
        View row = row(new ExperienceAdapter(experiences, tapped::add), 1);
        assertEquals("Handover", text(row, R.id.txtName));
        row.performClick();
        assertEquals(List.of("Handover"), tapped);
    }

    @Test
    public void theGameIsBoughtThroughBillingThenOpensStraightAway() throws Exception {
        GameListAdapter adapter = new GameListAdapter(host, null);
        GameModel game = new GameModel();
        // skuDetails is private, so reflection sets it, and its JSON supplies the price shown in
        // the pay dialog.
        Field skuDetails = GameModel.class.getDeclaredField("skuDetails");
        skuDetails.setAccessible(true);
        skuDetails.set(game, new SkuDetails("{productId: 'lets_talk_osce', type: 'inapp', price: '£4.99'}"));
        adapter.setData(List.of(game));
        // The adapter is the client's purchase listener, so results reach the same
        // onPurchasesUpdated the test later calls by hand.
        adapter.setBillingClient(BillingClient.newBuilder(host).setListener(adapter).enablePendingPurchases().build());
        View row = row(adapter, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutPayment).getVisibility());
        row.findViewById(R.id.rlMain).performClick();
        Dialog payNow = ShadowDialog.getLatestDialog();
        assertEquals("£4.99", text(payNow.getWindow().getDecorView(), R.id.txtCurrency));
        // Buy closes the dialog, but no purchase comes back here, so no game opens and nothing is
        // stored.
        payNow.findViewById(R.id.cardBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(payNow.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("", Prefs.getString("purchased", ""));

        // The billing library reads purchaseState 4 as pending and other values as purchased, so
        // this one counts: Pay becomes True and the game opens.
        adapter.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase("{purchaseState: 0, purchaseToken: 'token'}", "signature")));
        assertEquals("True", Prefs.getString("Pay", ""));
        assertEquals(GameActivity.class.getName(), startedScreen());
        // After rebinding, the payment badge is hidden and a tap opens the game without a dialog.
        row = row(adapter, 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.layoutPayment).getVisibility());
        row.findViewById(R.id.rlMain).performClick();
        assertEquals(GameActivity.class.getName(), startedScreen());
    }

    @Test
    public void onlyAPurchasedOrOwnedGameOpens() throws Exception {
        GameListAdapter adapter = new GameListAdapter(host, null);
        // A pending purchase opens nothing.
        adapter.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                List.of(new Purchase("{purchaseState: 4, purchaseToken: 'token'}", "signature")));
        assertNull(shadowOf(host).getNextStartedActivity());
        // ITEM_ALREADY_OWNED needs no purchase list: it stores purchased as 1 and opens the game.
        adapter.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertEquals("1", Prefs.getString("purchased", ""));
        assertEquals(GameActivity.class.getName(), startedScreen());
    }
}
