/*
 * Signs in as the first entry of the server's users object and finds the wanted activity among
 * those the manifest declares. It fills the Intent from the extras property and lets the main
 * looper run for a while so network answers arrive before the screen is read. It then walks the
 * view tree for visible text, adds any open dialog and the latest toast, draws the window into a
 * bitmap and stops the server.
 */
package com.tormevex.oscedisability;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.apielib.ApieSubmissionActivity;
import com.example.apielib.model.ApiePackageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Map;

import stubserver.StubServer;

/**
 * The app's start, not a test: opens one screen in Robolectric by an Intent, as Android does, signed in
 * as the first user of the stand-in server, which runs on this machine with the server setting
 * pointed at it. It prints the texts the screen shows and saves its picture as target/SCREEN.png.
 * mvn -q test -Dtest=Start -Dscreen=TipsActivity -Dextras=home=home
 * An "apiePackageInfo" extra names a package id of the server; other extras are strings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer().pointAppHere();
        // The first key of "users" becomes UserId and its email field becomes Email. With no
        // users, next() throws NoSuchElementException.
        Map.Entry<String, JsonElement> user = server.data.getAsJsonObject("users").entrySet().iterator().next();
        Prefs.putString("UserId", user.getKey());
        Prefs.putString("Email", user.getValue().getAsJsonObject().get("email").getAsString());
        String screen = System.getProperty("screen", "ApieListActivity");
        Intent intent = new Intent();
        // Matching on ".Name" means "TipsActivity" matches "a.b.TipsActivity" but not
        // "a.b.MyTipsActivity". If several match, the last one listed wins.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + screen)) {
                intent.setClassName(app, info.name);
            }
        }
        // If no activity matched, the component is still null and this throws
        // NullPointerException.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // An empty property splits into one empty string, which has no "=" and is skipped.
        // Splitting at the first "=" keeps later ones in the value, so "url=a=b" gives key "url"
        // and value "a=b".
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2 && pair[0].equals(ApieSubmissionActivity.EXTRA_PACKAGE)) {
                // An id that is not in the server's list adds no extra, and the screen then opens
                // without one.
                for (JsonElement item : server.apiePackages(true).getAsJsonArray("result")) {
                    if (item.getAsJsonObject().get("apiePackageId").getAsString().equals(pair[1])) {
                        intent.putExtra(pair[0], new Gson().fromJson(item, ApiePackageInfo.class));
                    }
                }
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Forty rounds of 50 ms give answers from other threads about two seconds to reach the
        // main looper, and each idle runs what they posted.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + activityClass.getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if either window size is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/" + activityClass.getSimpleName() + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- picture: target/" + activityClass.getSimpleName() + ".png");
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty field still shows its prompt.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof WebView) {
            System.out.println("WebView: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
