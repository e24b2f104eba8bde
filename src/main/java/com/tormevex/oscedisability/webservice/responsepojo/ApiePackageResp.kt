/*
 * The package list reply. Gson fills it by field name, so the JSON key must be primium_discount,
 * spelled as here.
 */
package com.tormevex.oscedisability.webservice.responsepojo

import com.example.apielib.model.ApiePackageInfo

data class ApiePackageResp(
        val result: List<ApiePackageInfo>,
        val primium_discount: String,
        val tutorial_video: String
)
