/*
 * Checks that a failed admission sheet download puts the error message in txtAdmission. The
 * package is read while the server is up, and then the server is stopped. The screen, opened with
 * the Intent that FetchApieSubmission builds, can then only fail to connect.
 */
package com.example.apielib;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.apielib.model.ApiePackageInfo;
import com.google.gson.Gson;
import com.tormevex.oscedisability.ServerSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ApieSubmissionActivityTest extends ServerSupport {

    @Test
    public void admissionSheetDownloadFailureShowsItsMessage() throws Exception {
        ApiePackageInfo info = new Gson().fromJson(server.apiePackages(true).getAsJsonArray("result").get(0), ApiePackageInfo.class);
        server.stop();
        ApieSubmissionActivity activity = Robolectric.buildActivity(ApieSubmissionActivity.class,
                new FetchApieSubmission().createIntent(RuntimeEnvironment.getApplication(), info)).setup().get();
        TextView txtAdmission = activity.findViewById(R.id.txtAdmission);
        await(() -> txtAdmission.getText().toString().startsWith("Failed to connect to "));
    }
}
