/*
 * Builds a new Retrofit on each call with no converter, so the services it makes can only return
 * raw bodies such as ResponseBody.
 */
package com.example.apielib.utils

import com.example.apielib.APIEPackage

import retrofit2.Retrofit

object RetrofitBuilder {

    /** A service on the base URL of the package being taken. */
    fun <T> buildService(service: Class<T>): T =
            Retrofit.Builder().baseUrl(APIEPackage.apiePackageInfo.baseUrl).build().create(service)
}
