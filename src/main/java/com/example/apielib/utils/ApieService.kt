/*
 * Fetches any absolute or relative URL as a raw body; @Streaming keeps Retrofit from buffering it
 * whole in memory.
 */
package com.example.apielib.utils

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApieService {

    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>
}
