/*
 * Shows a horizontally scrolling, looping carousel of tips fetched from the web service. onCreate
 * builds the layout and hands over to Initialization, which prepares a non-cancelable loading
 * dialog and wires the previous, next and back controls. It picks the request from the "home"
 * intent extra: "home" loads the general tips, "premium" loads the tips for the stored user id,
 * and anything else falls through to the general tips at the end. Both request methods answer
 * asynchronously, dismiss the shared dialog on every outcome, and install a new UltraPagerAdapter
 * only when the result list has entries.
 */
package com.tormevex.oscedisability.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.adapter.UltraPagerAdapter;
import com.tormevex.oscedisability.custom.BaseActivity;
import com.tormevex.oscedisability.webservice.OSCEWebService;
import com.tormevex.oscedisability.webservice.RetrofitClientInstance;
import com.tormevex.oscedisability.webservice.responsepojo.TipsResp;
import com.pixplicity.easyprefs.library.Prefs;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TipsActivity extends BaseActivity {

    private UltraViewPager ultraViewpager;
    PagerAdapter adapter;
    int position = 0;
    /**
     * Count of tips in the last response with a true status; both request callbacks set it, and in
     * this class it is only logged.
     */
    int arraysize = 0;
    /**
     * Loading dialog shared by both request methods; it is made non-cancelable, so the screen
     * stays blocked until a callback dismisses it.
     */
    private Dialog dialog;
    private ImageView imgBack;
    RelativeLayout relative;
    private CardView cardNext,cardPrevious;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tips);
        relative = findViewById(R.id.relative);
        // Only on Android 7.1 (API 25) is the window given hardware acceleration while the root
        // layout is drawn as a software layer; every other version keeps the defaults.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            relative.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Initialization();
    }

    public void Initialization(){
        // Built before any request starts, because CallService and CallPremium dismiss this same
        // instance from their callbacks.
        dialog = new Dialog(TipsActivity.this,R.style.mytheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loader);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        imgBack = findViewById(R.id.imgBack);
        cardPrevious = findViewById(R.id.cardPrevious);
        cardNext = findViewById(R.id.cardNext);
        ultraViewpager = findViewById(R.id.ultraViewpager);
        if (isOnline(TipsActivity.this)){
            dialog.show();
            // Objects.equals tolerates a missing extra: a null value matches neither branch, so
            // only the dialog is shown here and the request is made by the fallback at the end of
            // this method.
            if (Objects.equals(getIntent().getStringExtra("home"), "home")){
                CallService();
            }
            else if (Objects.equals(getIntent().getStringExtra("home"), "premium")){
                CallPremium();
            }
        }
        else {
            showToast("Please Check Your Internet Connection.");
        }

        ultraViewpager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        ultraViewpager.setInfiniteLoop(true);
        // Each page takes 0.7 of the pager width, so the neighbouring pages show at the sides;
        // with the infinite loop, next and previous wrap around instead of stopping at the ends.
        ultraViewpager.setMultiScreen(0.7f);
        ultraViewpager.setItemRatio(1.0f);
        ultraViewpager.setRatio(2.0f);
        ultraViewpager.setPageTransformer(false, new UltraDepthScaleTransformer());

        cardPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollLastPage moves one page back, and scrollNextPage below moves one page
                // forward.
                ultraViewpager.scrollLastPage();
            }
        });

        cardNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ultraViewpager.scrollNextPage();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The "home" and "premium" screens have asked for their tips above.
        if (Objects.equals(getIntent().getStringExtra("home"), "home") || Objects.equals(getIntent().getStringExtra("home"), "premium"))
            return;
        // Reached only when the extra is missing or has another value; this block is where those
        // launches fetch the general tips.
        if (isOnline(TipsActivity.this)){
            dialog.show();
            CallService();
        }
        else {
            showToast("Please Check Your Internet Connection.");
        }
    }
    private int getItem(int i) {
        return ultraViewpager.getCurrentItem() + i;
    }

    /**
     * Fetches the general tips without a user id. The body must be non-null with a true status to
     * count as success. An empty result list dismisses the dialog but leaves the pager without an
     * adapter, and a network or parsing failure shows the throwable's message as a toast.
     */
    public void CallService(){

        OSCEWebService webService = RetrofitClientInstance.createService(OSCEWebService.class);
        Call<TipsResp> call = webService.getTips();

        call.enqueue(new Callback<TipsResp>() {
            @Override
            public void onResponse(Call<TipsResp> call, Response<TipsResp> response) {
                if (response.body() != null && response.body().getStatus() == true){
                    dialog.dismiss();
                    arraysize = response.body().getResult().size();
                    Log.v("XX","arr "+arraysize);
                    // A result of, say, 5 tips gives arraysize 5 and a five-page adapter; 0 tips
                    // leaves whatever the pager showed before.
                    if (response.body().getResult().size() > 0) {
                        adapter = new UltraPagerAdapter(true,response.body().getResult());
                        ultraViewpager.setAdapter(adapter);
                    }
                }
                else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<TipsResp> call, Throwable t) {
                dialog.dismiss();
                Log.v("XXX",""+t.getMessage());
                showToast(""+t.getMessage());
            }
        });
    }

    /**
     * Same flow as CallService, but asks for the premium tips of the user id saved under "UserId"
     * in Prefs; when no id has been saved, the empty string is sent.
     */
    private void CallPremium() {
        OSCEWebService webService = RetrofitClientInstance.createService(OSCEWebService.class);
        Call<TipsResp> call = webService.getPremiumTips(Prefs.getString("UserId",""));
        call.enqueue(new Callback<TipsResp>() {
            @Override
            public void onResponse(Call<TipsResp> call, Response<TipsResp> response) {
                if (response.body() != null && response.body().getStatus() == true){
                    dialog.dismiss();
                    arraysize = response.body().getResult().size();
                    Log.v("XX","arr "+arraysize);
                    if (response.body().getResult().size() > 0) {
                        adapter = new UltraPagerAdapter(true,response.body().getResult());
                        ultraViewpager.setAdapter(adapter);
                    }
                }
                else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<TipsResp> call, Throwable t) {
                dialog.dismiss();
                Log.v("XXX",""+t.getMessage());
                showToast(""+t.getMessage());
            }
        });
    }

    /**
     * Finishes through the normal back handling, then replaces the exit animation with the same
     * left/right slide that VideoPlayActivity uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_in_right);
    }

}
