/*
 * Describes the app's server calls as Retrofit methods whose paths are relative to the base URL.
 * The package list and premium tips post user_id as a form field, plain tips is a bare GET, and a
 * submission is a multipart POST of text and file parts.
 */
package com.tormevex.oscedisability.webservice;

import com.tormevex.oscedisability.webservice.responsepojo.ApiePackageResp;
import com.tormevex.oscedisability.webservice.responsepojo.SubmitApieResp;
import com.tormevex.oscedisability.webservice.responsepojo.TipsResp;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface OSCEWebService {

    /**
     * Gson turns the reply into ApiePackageResp.
     */
    @FormUrlEncoded
    @POST("get_apie_packages")
    Call<ApiePackageResp> getApiePackages(@Field("user_id") String userId);

    /** A null part is left out of the request. */
    @Multipart
    @POST("submit_apie")
    Call<SubmitApieResp> submitApie(@Part("user_id") RequestBody userId,
                                    @Part("apie_package_id") RequestBody apiePackageId,
                                    @Part("apie_package_type") RequestBody apiePackageType,
                                    @Part MultipartBody.Part stationAChart,
                                    @Part MultipartBody.Part stationPChart,
                                    @Part MultipartBody.Part stationIChart,
                                    @Part MultipartBody.Part drugRecording,
                                    @Part MultipartBody.Part videoRecording);

    @GET("get_tips")
    Call<TipsResp> getTips();

    /**
     * Gives the same reply type as get_tips, but is posted with the user's id.
     */
    @FormUrlEncoded
    @POST("get_premium_tips")
    Call<TipsResp> getPremiumTips(@Field("user_id") String userId);
}
