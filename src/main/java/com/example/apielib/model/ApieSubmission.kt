package com.example.apielib.model

import com.google.gson.annotations.Expose

import java.io.Serializable

/** What the submission screen returns: file paths, "" for a file not given. */
data class ApieSubmission(
        @Expose val apiePackageId: String,
        @Expose val apiePackageType: String?,
        @Expose val stationAChart: String,
        @Expose val stationPChart: String,
        @Expose val stationIChart: String,
        @Expose val drugRecording: String,
        @Expose val videoRecording: String
) : Serializable
