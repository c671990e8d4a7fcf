/*
 * Declares the client API as Retrofit calls that all return an unparsed ResponseBody, leaving
 * deserialization to callers. Paths start with a slash, so Retrofit resolves them against the host
 * of the base URL and drops any path that base URL carries. The retry logic in RetrofitBuilders
 * reuses each encoded path on another entry point.
 */
package com.misano.squid.networking

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RemoteApiService {
    @GET("/api/client/v1/entrypoints")
    fun getEntryPoints(): Call<ResponseBody>

    @GET("/api/client/v1/site-configs")
    fun getSiteConfigs(): Call<ResponseBody>

    /**
     * Login, entry points and site configs take no token parameter; the others pass it as the raw
     * Authorization header value, and Retrofit omits that header when the token is null.
     */
    @POST("/api/client/v1/login")
    fun loginUser(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("/api/client/v1/logout")
    fun logout(@Header("Authorization") token: String?): Call<ResponseBody>

    @GET("/api/client/v1/android/version")
    fun getAppVersion(@Header("Authorization") token: String?): Call<ResponseBody>

    @POST("/api/client/v1/profile")
    fun getUserProfile(
        @Header("Authorization") token: String?,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @GET("/api/client/v1/goods")
    fun getProducts(@Header("Authorization") token: String?): Call<ResponseBody>

    /**
     * The id is substituted into the path, e.g. id 7 requests /api/client/v1/goods/7.
     */
    @GET("/api/client/v1/goods/{id}")
    fun getProductDetails(
        @Header("Authorization") token: String?,
        @Path("id") id: Int
    ): Call<ResponseBody>

    @GET("/api/client/v1/invoices")
    fun getInvoices(@Header("Authorization") token: String?): Call<ResponseBody>

    @GET("/api/client/v1/notices")
    fun getNotices(@Header("Authorization") token: String?): Call<ResponseBody>

    @GET("/api/client/v1/payment-method-config")
    fun getPaymentMethodConfig(@Header("Authorization") token: String?): Call<ResponseBody>

    @POST("/api/client/v1/validate-coupon")
    fun validateCoupon(
        @Header("Authorization") token: String?,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST("/api/client/v1/balance-pay")
    fun balancePay(
        @Header("Authorization") token: String?,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST("/api/client/v1/online-pay")
    fun onlinePay(
        @Header("Authorization") token: String?,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>

    /**
     * Combines a path segment, e.g. sn A1 giving /api/client/v1/payment-status/A1, with a POST
     * body.
     */
    @POST("/api/client/v1/payment-status/{sn}")
    fun checkPaymentStatus(
        @Header("Authorization") token: String?,
        @Path("sn") sn: String,
        @Body requestBody: RequestBody
    ): Call<ResponseBody>
}
