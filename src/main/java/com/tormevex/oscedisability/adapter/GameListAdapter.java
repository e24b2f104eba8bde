/*
 * Shows the single paid game as a list row and runs its in-app purchase. A row tap opens
 * GameActivity when Prefs already holds a non-empty "purchased" value. Otherwise it opens a pay
 * dialog whose buy button launches the billing flow with the row's SkuDetails, through the client
 * set with setBillingClient. The result arrives in onPurchasesUpdated, which acknowledges new
 * purchases, records them in Prefs and opens the game. The same "purchased" flag then hides the
 * payment block on rebound rows and sends later taps straight to the game.
 */
package com.tormevex.oscedisability.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.activity.GameActivity;
import com.tormevex.oscedisability.webservice.responsepojo.GameModel;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.DataObjectHolder> implements PurchasesUpdatedListener {
    private Activity context;
    private Dialog dialog;
    GameModel gm = new GameModel();
    BillingClient billingClient;
    boolean isConnected = false;
    int pos;

    /**
     * Replaces the whole list and redraws every row; the list is kept by reference.
     */
    public void setData(List<GameModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Must be called before a buy tap can do anything: with no client, the buy button ignores
     * clicks and the dialog stays open.
     */
    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Counts a network that is still connecting as online; any exception, including one from a
     * null service, is printed and reported as offline.
     */
    public boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    List<GameModel> arrayList;

    public GameListAdapter(Activity context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_list, parent, false);
        final DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        dataObjectHolder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or missing "purchased" value means the game is not yet bought; any
                // non-empty value counts as bought.
                if (Prefs.getString("purchased", "").isEmpty()) {
                    pos = dataObjectHolder.getAdapterPosition();
                    PaynowDialog(dataObjectHolder.getAdapterPosition());
                } else {
                    context.startActivity(new Intent(context, GameActivity.class));
                }
            }
        });
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        // Title, subtitle and price are fixed text, so every row looks the same; only the payment
        // block depends on the stored purchase flag.
        holder.txtTitle.setText("Lets Talk OSCE");
        holder.txtAmount.setText("£4.99");
        holder.txtSubTitle.setText("Lets Talk OSCE Game");
        if (Prefs.getString("purchased", "").isEmpty()) {
            holder.layoutPayment.setVisibility(View.VISIBLE);
        } else {
            holder.layoutPayment.setVisibility(View.INVISIBLE);
        }
    }

    public void PaynowDialog(int position) {
        final Dialog dd = new Dialog(context);
        dd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the dialog layout's own shape show; being
        // cancelable, the dialog closes on back without buying.
        dd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dd.setCancelable(true);
        dd.setContentView(R.layout.paynow_dialog);
        CardView cardBuy = dd.findViewById(R.id.cardBuy);
        TextView txtTitle = dd.findViewById(R.id.txtTitle);
        TextView txtSubtitle = dd.findViewById(R.id.txtSubtitle);
        TextView txtCurrency = dd.findViewById(R.id.txtCurrency);

        txtTitle.setText("Lets Talk OSCE");
        txtSubtitle.setText("Lets Talk OSCE Game");
        txtCurrency.setText("£4.99");

        cardBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row position captured when the dialog opened selects which SkuDetails is
                // sold, so the list must not have changed in the meantime.
                if (billingClient != null) {
                    //initiate purchase on click
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(arrayList.get(position).getSkuDetails())
                            .build();
                    billingClient.launchBillingFlow(context, flowParams);
                    dd.dismiss();
                }
            }
        });
        dd.show();
    }

    public void showToast(String message) {
        Toast.makeText(context, message.trim(), Toast.LENGTH_SHORT).show();
    }

    /**
     * An OK code with purchases handles each one, ITEM_ALREADY_OWNED marks the game bought and
     * opens it, and every other code, a user cancel included, does nothing.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        //if item newly purchased
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        //if item already purchased then open the game
        else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Gameactivity();
        }
    }

    //method to acknowledge purchases
    void handlePurchase(Purchase purchase) {
        try {
            // Only completed purchases count; a purchase in any other state, such as pending,
            // changes nothing here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledgement is sent only once per purchase; an already acknowledged purchase
                // still unlocks the game below.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
                Prefs.putString("Pay", "True");
                Gameactivity();
            }
        } catch (Exception e) {
            // Any exception, for example from a billingClient that was never set, is printed and
            // leaves both Prefs flags unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Sets the "purchased" flag that onCreateViewHolder and onBindViewHolder read, then starts the
     * game from the adapter's activity.
     */
    private void Gameactivity() {
        Prefs.putString("purchased", "1");
        context.startActivity(new Intent(context, GameActivity.class));
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData supplies a list.
        return arrayList == null ? 0 : arrayList.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtSubTitle, txtAmount;
        RelativeLayout rlMain;
        CardView cardView;
        LinearLayout layoutPayment;

        public DataObjectHolder(View itemView) {
            super(itemView);

            rlMain = itemView.findViewById(R.id.rlMain);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtSubTitle = itemView.findViewById(R.id.txtSubTitle);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            cardView = itemView.findViewById(R.id.cardView);
            layoutPayment = itemView.findViewById(R.id.layoutPayment);

        }
    }
}
