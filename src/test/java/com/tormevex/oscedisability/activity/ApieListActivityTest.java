/*
 * Drives ApieListActivity against the StubServer as user 7. It covers listing, the premium flag
 * and failure handling, type switching and payment amounts, the whole take-and-submit round trip
 * through ApieSubmissionActivity, feedback per package, and the multipart part built from a file.
 */
package com.tormevex.oscedisability.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.apielib.ApieSubmissionActivity;
import com.example.apielib.model.ApiePackageInfo;
import com.example.vivawalletsample.VivaWalletPayment;
import com.tormevex.oscedisability.Helper.ApieHelperKt;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.ServerSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;

public class ApieListActivityTest extends ServerSupport {

    private ApieListActivity start() throws InterruptedException {
        ApieListActivity activity = Robolectric.buildActivity(ApieListActivity.class).setup().get();
        // The dialog closes after a success and after a failure alike, so waiting on it serves
        // both.
        await(() -> !activity.dialog.isShowing());
        return activity;
    }

    private static View row(ApieListActivity activity, int position) {
        RecyclerView rvApie = activity.findViewById(R.id.rvApie);
        rvApie.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the scroll and idle the holder might not be bound, and this would return null.
        return rvApie.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersPackagesAsStandard() throws Exception {
        ApieListActivity activity = start();
        // Eight packages for user 7; row 0 starts checked as standard at £50.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.rvApie)).getAdapter().getItemCount());
        assertEquals("APIE Package with news", text(row(activity, 0), R.id.txtName));
        assertTrue(text(row(activity, 0), R.id.txtPrice).startsWith("£50 "));
        assertTrue(((RadioButton) row(activity, 0).findViewById(R.id.rbStandard)).isChecked());
        // Shown here, while the next test sets is_premium false and expects it gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_discount).getVisibility());
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonPremiumHidesTheDiscountAndAFailureDismissesTheLoader() throws Exception {
        // Committed before the screen starts, so the screen reads false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("is_premium", false).commit();
        server.stop();
        ApieListActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.img_discount).getVisibility());
        // With the server stopped the list request fails and no adapter is ever attached, yet
        // start() returns because the dialog closed.
        assertNull(((RecyclerView) activity.findViewById(R.id.rvApie)).getAdapter());
    }

    @Test
    public void expressChangesThePriceAndUnpaidBuyTakesNothing() throws Exception {
        ApieListActivity activity = start();
        row(activity, 1).findViewById(R.id.rbExpress).performClick();
        assertTrue(text(row(activity, 1), R.id.txtPrice).startsWith("£80 "));
        // German uses a decimal comma, so the amount below is computed with that as the default
        // locale.
        Locale.setDefault(Locale.GERMANY);
        row(activity, 1).findViewById(R.id.btnBuy).performClick();
        assertEquals(7200.0, VivaWalletPayment.getRequestedAmount(), 0.001);
        // Unpaid, so no submission screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Switching back rewrites userSelectedPrice to the standard price.
        row(activity, 1).findViewById(R.id.rbStandard).performClick();
        assertTrue(text(row(activity, 1), R.id.txtPrice).startsWith("£50 "));
    }

    @Test
    public void paidPackageIsTakenSubmittedAndTheListReloaded() throws Exception {
        ApieListActivity activity = start();
        RecyclerView.Adapter<?> firstList = ((RecyclerView) activity.findViewById(R.id.rvApie)).getAdapter();
        // From here a buy counts as paid, so the submission screen opens for a result.
        VivaWalletPayment.setPaidForTests(true);
        row(activity, 2).findViewById(R.id.btnBuy).performClick();
        assertEquals(4500.0, VivaWalletPayment.getRequestedAmount(), 0.001);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ApiePackageInfo info = (ApiePackageInfo) started.getSerializableExtra(ApieSubmissionActivity.EXTRA_PACKAGE);
        assertEquals("3", info.getApiePackageId());
        assertEquals("https://www.submissions.example", info.getHostUrl());

        ApieSubmissionActivity submission = Robolectric.buildActivity(ApieSubmissionActivity.class, started).setup().get();
        // Waits for the download thread to write the file and post the ready text.
        await(() -> text(submission.getWindow().getDecorView(), R.id.txtAdmission).equals("Admission sheet ready"));
        // The saved file is named after the admission sheet's last path segment and holds the
        // server's text unchanged.
        assertEquals(server.data.getAsJsonObject("files").get("01_Admissionsheet_EllaBrook.pdf").getAsString(),
                Files.readString(new File(submission.getFilesDir(), "01_Admissionsheet_EllaBrook.pdf").toPath()));
        File chart = File.createTempFile("chart", ".jpg");
        Files.write(chart.toPath(), new byte[]{1, 2, 3});
        ((EditText) submission.findViewById(R.id.edtStationAChart)).setText(chart.getPath());
        // Only the A chart field holds a path; the other four are left empty.
        submission.findViewById(R.id.btnSubmit).performClick();
        ShadowActivity result = shadowOf(submission);

        // A cancelled result, as back gives, must not start the upload loader.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertFalse(activity.dialog.isShowing());
        // The real result goes to the list screen, which uploads it and then reloads.
        shadowOf(activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
        // The reload shows as a new adapter object in place of firstList.
        await(() -> !server.apieSubmissions.isEmpty() && !activity.dialog.isShowing()
                && ((RecyclerView) activity.findViewById(R.id.rvApie)).getAdapter() != firstList);
        Map<String, String> received = server.apieSubmissions.get(0);
        // Empty paths produce no file parts, so only the three text parts and stationAChart
        // arrive.
        assertEquals(Set.of("user_id", "apie_package_id", "apie_package_type", "stationAChart"), received.keySet());
        // The server reports the part's file name and its three bytes.
        assertEquals(chart.getName() + " (3 bytes)", received.get("stationAChart"));
        assertEquals("APIE package 3 (standard) received with stationAChart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackFollowsItsStatus() throws Exception {
        ApieListActivity activity = start();
        // Row 3's feedback is pending, so the tap only toasts.
        row(activity, 3).findViewById(R.id.btnFeedback).performClick();
        assertEquals("Feedback is pending", ShadowToast.getTextOfLatestToast());
        // Row 0 neither toasts nor opens a dialog. await(() -> true) drains the looper once, so a
        // late toast or fragment would show up.
        row(activity, 0).findViewById(R.id.btnFeedback).performClick();
        await(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog"));

        row(activity, 2).findViewById(R.id.btnFeedback).performClick();
        // Row 2 opens a dialog fragment tagged feedbackDialog, with both discounted prices to two
        // decimals and standard preselected.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog") != null);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("feedbackDialog")).requireView();
        assertEquals("Standard £40.00", text(dialog, R.id.rbStandard));
        assertEquals("Express £64.00", text(dialog, R.id.rbExpress));
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbStandard)).isChecked());
    }

    @Test
    public void fileBecomesAnImagePartNamedAfterIt() throws Exception {
        File file = File.createTempFile("chart", ".png");
        MultipartBody.Part part = ApieHelperKt.getMultiPart(file);
        assertEquals("form-data; name=\"" + file.getName() + "\"; filename=\"" + file.getName() + "\"", part.headers().get("Content-Disposition"));
        assertEquals("image/*", part.body().contentType().toString());
    }
}
