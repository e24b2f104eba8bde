/*
 * Connects a caller and ApieSubmissionActivity through the Activity Result API. It sends the
 * package under EXTRA_PACKAGE and reads the submission back under EXTRA_SUBMISSION.
 */
package com.example.apielib

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.example.apielib.model.ApiePackageInfo
import com.example.apielib.model.ApieSubmission

/** Opens the submission screen with a package; gives its submission, or null when none is made. */
class FetchApieSubmission : ActivityResultContract<ApiePackageInfo, ApieSubmission?>() {

    override fun createIntent(context: Context, input: ApiePackageInfo): Intent =
            Intent(context, ApieSubmissionActivity::class.java).putExtra(ApieSubmissionActivity.EXTRA_PACKAGE, input)

    /**
     * Any result code other than RESULT_OK gives null, as does a null Intent or an absent extra.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ApieSubmission? =
            if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra(ApieSubmissionActivity.EXTRA_SUBMISSION) as ApieSubmission? else null
}
