/*
 * Provides a helper that wraps an image file as a multipart upload part, plus sample APIE package
 * records. defaultApiePackage fills every ApiePackageInfo field with fixed values, and
 * defaultApiePackages derives a list of variants from it by copying it and overriding a few fields
 * in each copy.
 */
package com.tormevex.oscedisability.Helper

import com.example.apielib.model.ApiePackageInfo

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

fun File.getMultiPart(): MultipartBody.Part {
    return MultipartBody.Part.createFormData(this.name, this.name, this.asRequestBody("image/*".toMediaType()))
}

val defaultApiePackage = ApiePackageInfo(
        apiePackageId = "12",
        duration = "15",
        extraTabInfo = "",
        packageName = "APIE Package 1",
        patientAge = "120",
        patientCategoryIds = "1",
        patientImage = "20",
        patientImagePath = "",
        checkFeedbackType = "",
        bmiChart = "https://www.osce.example/chart",
        gcsChart = "https://www.osce.example/gcs_chart",
        scenarioA = "Scenario A Text",
        scenarioP = "Scenario P Text",
        scenarioI = "Scenario I Text",
        scenarioE = "Scenario E Text",
        admissionSheet = "http://files.example/npdf/01_Admissionsheet_EllaBrook.pdf",
        admissionSheetText = "Nursing Assessment Candidate Notes \nElla Brook, 0100000000 \n12 Sample Road, Exampleton, AB1 2CD \n01/01/1970",
        introVideo = "https://player.vimeo.com/video/353254220",
        patientApiType = "news",
        patientInfo = "Ella Brook, Hospital Number 0100000000\n12 Sample Road, Exampleton, AB1 2CD\nDOB 01/01/1970",
        patientTtsTextFile = "20200714102809dInstructions.mp3",
        patientVideo = "https://player.vimeo.com/video/384230977",
        tutorialVideo = "https://player.vimeo.com/video/353254220",
        bnfChart = "https://www.osce.example/drug_chart",
        baseUrl = "https://www.osce.example/api/"
)

/**
 * Each entry copies defaultApiePackage and keeps its other fields, overriding the name and id and,
 * for some entries, patientApiType (gcs instead of news) or checkFeedbackType (done or pending),
 * giving eight packages.
 */
val defaultApiePackages = listOf(
        defaultApiePackage.copy(packageName = "APIE Package with news", apiePackageId = "1"),
        defaultApiePackage.copy(packageName = "APIE Package with gcs", apiePackageId = "342", patientApiType = "gcs"),
        defaultApiePackage.copy(packageName = "APIE Package with feedback", apiePackageId = "3", checkFeedbackType = "done"),
        defaultApiePackage.copy(packageName = "APIE Package with feedback pending", apiePackageId = "4", checkFeedbackType = "pending", patientApiType = "gcs"),
        defaultApiePackage.copy(packageName = "APIE Package 5", apiePackageId = "5"),
        defaultApiePackage.copy(packageName = "APIE Package 6", apiePackageId = "6"),
        defaultApiePackage.copy(packageName = "APIE Package 7", apiePackageId = "7"),
        defaultApiePackage.copy(packageName = "APIE Package 8", apiePackageId = "8")
)
