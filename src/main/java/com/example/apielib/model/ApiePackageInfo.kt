package com.example.apielib.model

import com.google.gson.annotations.Expose

import java.io.Serializable

/** An APIE package as the web service lists it, with the type and prices the buyer chose. */
data class ApiePackageInfo(
        @Expose val apiePackageId: String = "",
        @Expose val duration: String = "",
        @Expose val extraTabInfo: String = "",
        @Expose val packageName: String = "",
        @Expose val patientAge: String = "",
        @Expose val patientCategoryIds: String = "",
        @Expose val patientImage: String = "",
        @Expose val patientImagePath: String = "",
        @Expose val checkFeedbackType: String = "",
        @Expose val bmiChart: String = "",
        @Expose val gcsChart: String = "",
        @Expose val scenarioA: String = "",
        @Expose val scenarioP: String = "",
        @Expose val scenarioI: String = "",
        @Expose val scenarioE: String = "",
        @Expose val admissionSheet: String = "",
        @Expose val admissionSheetText: String = "",
        @Expose val introVideo: String = "",
        @Expose val patientApiType: String = "",
        @Expose val patientInfo: String = "",
        @Expose val patientTtsTextFile: String = "",
        @Expose val patientVideo: String = "",
        @Expose val tutorialVideo: String = "",
        @Expose val bnfChart: String = "",
        @Expose val baseUrl: String = "",
        @Expose var apiePackageType: String = "",
        @Expose var userSelectedPrice: String = "",
        @Expose var standardPrice: String = "",
        @Expose var expressPrice: String = "",
        @Expose var discount: String = "",
        @Expose var standardDscPrice: String = "",
        @Expose var expressDscPrice: String = "",
        @Expose var userSelectedDscPrice: String = "",
        @Expose var hostUrl: String = ""
) : Serializable
