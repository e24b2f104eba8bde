/*
 * Receives a package by Intent and publishes it in APIEPackage. It then watches AdmissionVM's file
 * for the admission sheet: a successful stream is written into the app's files directory on a
 * worker thread, and each status is shown in txtAdmission. The submit button gathers the five
 * trimmed text fields into an ApieSubmission and hands it back as RESULT_OK, which
 * FetchApieSubmission turns into its result.
 */
package com.example.apielib

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.example.apielib.model.ApiePackageInfo
import com.example.apielib.model.ApieSubmission
import com.example.apielib.utils.Status
import com.example.apielib.viewmodel.AdmissionVM

import java.io.File

import kotlin.concurrent.thread

/**
 * Takes an APIE package: downloads its admission sheet, takes a path for each of the five files and
 * returns them as the submission. Back returns no result.
 */
class ApieSubmissionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apie_submission)
        // An absent extra makes this cast throw, so the screen needs an Intent carrying
        // EXTRA_PACKAGE, as FetchApieSubmission.createIntent builds.
        val apiePackageInfo = intent.getSerializableExtra(EXTRA_PACKAGE) as ApiePackageInfo
        // Set before the view model is obtained on the next line. RetrofitBuilder.buildService
        // reads this property, so it finds it set if called while the view model is created.
        APIEPackage.apiePackageInfo = apiePackageInfo
        val txtAdmission = findViewById<TextView>(R.id.txtAdmission)
        ViewModelProvider(this).get(AdmissionVM::class.java).file.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> txtAdmission.text = "Loading admission sheet"
                Status.ERROR -> txtAdmission.text = resource.message
                // Each SUCCESS starts its own thread. The file name is the admission sheet's last
                // path segment, so "sheets/01_a.pdf" is saved as filesDir/01_a.pdf, and a name
                // with no '/' is used whole.
                Status.SUCCESS -> thread {
                    // the stream is read off the main thread, saved, then closed
                    resource.data?.use { stream ->
                        File(filesDir, apiePackageInfo.admissionSheet.substringAfterLast('/')).outputStream().use { stream.copyTo(it) }
                    }
                    // Shown even when data was null and nothing was written.
                    runOnUiThread { txtAdmission.text = "Admission sheet ready" }
                }
            }
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val submission = ApieSubmission(apiePackageInfo.apiePackageId, apiePackageInfo.apiePackageType,
                    text(R.id.edtStationAChart), text(R.id.edtStationPChart), text(R.id.edtStationIChart),
                    text(R.id.edtDrugRecording), text(R.id.edtVideoRecording))
            // Leaving by back skips this, so the caller gets RESULT_CANCELED and
            // FetchApieSubmission yields null.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_SUBMISSION, submission))
            finish()
        }
    }

    /**
     * An empty field gives "" and surrounding spaces are dropped, so " /x.jpg " becomes "/x.jpg".
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    companion object {
        const val EXTRA_PACKAGE = "apiePackageInfo"
        const val EXTRA_SUBMISSION = "apieSubmission"
    }
}
