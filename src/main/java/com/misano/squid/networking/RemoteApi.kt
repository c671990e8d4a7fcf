/*
 * Wraps each remote endpoint in a callback method: it checks connectivity, sends the request
 * asynchronously through the Retrofit service, decodes the raw reply with Gson, and passes the
 * caller either a parsed value or an error. Authenticated calls build a "Bearer" header from
 * MainApplication.token, read at call time. A few calls also send a JSON body, serialized here
 * from a payload object or built from device values. Read-only getters treat any missing body as
 * empty data and any code other than 200 as an abnormal status. loginUser, validateCoupon,
 * balancePay, onlinePay and checkPaymentStatus also read the error body, so the server's
 * error_message can reach the caller. The token that loginUser returns is not stored by this
 * class.
 */
package com.misano.squid.networking

import android.os.Build
import com.google.gson.Gson
import com.misano.squid.MainApplication
import com.misano.squid.common.log.Log
import com.misano.squid.model.AppVersion
import com.misano.squid.model.payload.BalancePayPayload
import com.misano.squid.model.payload.CheckPaymentStatusPayload
import com.misano.squid.model.payload.DeviceMetadataPayload
import com.misano.squid.model.payload.OnlinePayPayload
import com.misano.squid.model.payload.UserDataPayload
import com.misano.squid.model.payload.ValidateCouponPayload
import com.misano.squid.model.response.AppVersionResponse
import com.misano.squid.model.response.BalancePayResponse
import com.misano.squid.model.response.CheckPaymentStatusResponse
import com.misano.squid.model.response.EntryPointsResponse
import com.misano.squid.model.response.ErrorResponse
import com.misano.squid.model.response.GetSiteConfigsResponse
import com.misano.squid.model.response.InvoicesResponse
import com.misano.squid.model.response.NoticeResponse
import com.misano.squid.model.response.OnlinePayResponse
import com.misano.squid.model.response.PaymentMethodConfigResponse
import com.misano.squid.model.response.ProductDetailsResponse
import com.misano.squid.model.response.ProductListResponse
import com.misano.squid.model.response.UserLoginResponse
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.model.response.ValidateCouponResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state between calls apart from the Gson instance, so each result depends only on the
 * arguments, the MainApplication values read at call time and the server reply.
 */
class RemoteApi(private val apiService: RemoteApiService) {

    /**
     * One Gson instance serializes every payload and parses every reply. Gson is thread-safe, so
     * callbacks that overlap can share it without locking.
     */
    private val gson = Gson()

    /**
     * Sends the payload as JSON and yields only access_token from the reply. The token is not
     * saved here; authenticated methods below see a token only through MainApplication.token.
     */
    fun loginUser(payload: UserDataPayload, onCallback: (String?, Throwable?) -> Unit) {
        // This check runs before any request is built and reports synchronously on the caller's
        // thread, so onCallback can fire before loginUser returns. Every method in this class
        // starts with the same guard.
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        // Gson uses the payload's field names as JSON keys. The media type string is a fixed,
        // valid value, so toMediaTypeOrNull gives a non-null type.
        val jsonBody: RequestBody = gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // enqueue returns at once. Later, either onResponse or onFailure receives the outcome, so
        // each branch below calls onCallback once and then stops.
        apiService.loginUser(jsonBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Retrofit fills body() only for 2xx replies, so this is null for every 4xx or 5xx
                // reply. string() drains the stream, so the text is read once and kept in this
                // local.
                val responseBody: String? = response.body()?.string()
                if (responseBody == null) {
                    // A null body with no error body means a successful reply without content. For
                    // example, Retrofit delivers a 204 with both values null, and it is reported
                    // as empty data.
                    if (response.errorBody() == null) {
                        onCallback(null, Exception("获取数据为空"))
                        return
                    }
                    // Unsuccessful responses carry the server's error message in the error body
                    val errorBody: String? = response.errorBody()?.string()
                    // Example: a 400 reply whose JSON sets error_message passes that server text
                    // as the Exception message. A non-JSON error page makes fromJson throw
                    // instead, which gives the fixed format-error message and logs the raw text.
                    if (errorBody != null) {
                        try {
                            onCallback(null, Exception(gson.fromJson(errorBody, ErrorResponse::class.java).error_message))
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $errorBody")
                        }
                        // This return ends handling for every reply that carried an error body, so
                        // the when below runs only with a 2xx body.
                        return
                    }
                }
                when {
                    // Only 200 counts as success. Another 2xx with a body, such as 201, is
                    // reported as an abnormal status even though Retrofit saw it as successful.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            // The explicit non-null type makes Kotlin check Gson's result. If Gson
                            // returns null for a blank body, the check throws here and is caught
                            // as a format error.
                            val tokenResponse: UserLoginResponse = gson.fromJson(responseBody, UserLoginResponse::class.java)
                            // Only access_token leaves this method; the other fields of
                            // UserLoginResponse are dropped.
                            onCallback(tokenResponse.access_token, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            // onFailure covers problems such as no connection, timeouts, cancellation, or an
            // exception while building the request or handling the reply. The underlying message
            // is only logged; the caller gets a fixed text.
            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Login failed, error: ${error.message}")
            }
        })
    }

    /**
     * Reports only success or an error. A reply body must be present for success, but its content
     * is never parsed.
     */
    fun logoutUser(onCallback: (Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(Exception("请检查网络连接"))
            return
        }

        // Uses the same "Bearer <token>" form as every other authenticated call, built from
        // MainApplication.token when the method is called.
        apiService.logout("Bearer ${MainApplication.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val responseBody: String? = response.body()?.string()
                    when {
                        // Any non-2xx logout reply, such as a 401 for a token that is already
                        // invalid, has a null body and is reported as empty data, not as a status
                        // error.
                        responseBody == null -> onCallback(Exception("获取数据为空"))
                        response.code() != 200 -> onCallback(Exception("返回的数据状态异常"))
                        else -> {
                            // A null error signals success. Nothing in this method clears
                            // MainApplication.token.
                            onCallback(null)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                    onCallback(Exception("数据发送或接收失败，请检查网络连接"))
                    Log.e("Logout failed, error: ${error.message}")
                }
            })
    }

    /**
     * Fetches the profile by POSTing a description of this device with the token. Unlike the other
     * getters, it tests for authorization failures before reading the body and does not require
     * status 200.
     */
    fun getUserProfile(onCallback: (UserProfileResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        val token: String = "Bearer ${MainApplication.token}"
        // device_model joins manufacturer and model with one space, and os puts "Android " before
        // the release string. For example, a device reporting release 14 sends "Android 14".
        val jsonBody: RequestBody = gson.toJson(
                DeviceMetadataPayload(
                from_type = 5,
                device_id = MainApplication.deviceID,
                device_name = MainApplication.phoneDeviceName,
                device_model = "${Build.MANUFACTURER} ${Build.MODEL}",
                os = "Android ${Build.VERSION.RELEASE}"
            )
        ).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        apiService.getUserProfile(token, jsonBody)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Codes 401, 402 and 403 give a plain Throwable with its own message instead
                    // of the Exception used elsewhere, so a caller can pick out this case by type
                    // or message. Because this check comes first, these codes never reach the
                    // empty-data branch.
                    if (response.code() in 401..403) {
                        onCallback(null, Throwable("Token expired"))
                        return
                    }

                    // Other non-2xx replies, such as a 500, reach this point with a null body and
                    // are reported as empty data.
                    val responseBody: String? = response.body()?.string()
                    when {
                        // No status check follows, so any 2xx reply with a body, whether 200 or
                        // not, is parsed as a profile.
                        responseBody == null -> onCallback(null, Exception("获取数据为空"))
                        else -> {
                            try {
                                val userProfileReply = gson.fromJson(responseBody, UserProfileResponse::class.java)
                                onCallback(userProfileReply, null)
                            } catch (e: Exception) {
                                onCallback(null, Exception("返回的数据格式错误"))
                                Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                    onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                    Log.e("Get user profile failed, error: ${error.message}")
                }
            })
    }

    /**
     * Follows the plain authenticated-getter flow: token header, no request body, and no
     * error-body parsing.
     */
    fun getNotices(onCallback: (NoticeResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getNotices("Bearer ${MainApplication.token}").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                // A 404 or 500 gives a null body and is reported as empty data. The status branch
                // below is reached only by a 2xx code other than 200.
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            // Gson ignores JSON keys that NoticeResponse lacks and does not fail
                            // on absent ones. Only malformed JSON or mismatched value types throw
                            // here.
                            val noticeReply = gson.fromJson(responseBody, NoticeResponse::class.java)
                            onCallback(noticeReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get notices failed, error: ${error.message}")
            }
        })
    }

    /**
     * Unlike the other getters, this hands back one field of the parsed reply, not the whole
     * response object.
     */
    fun getAppVersion(onCallback: (AppVersion?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getAppVersion("Bearer ${MainApplication.token}").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val appVersionReply = gson.fromJson(responseBody, AppVersionResponse::class.java)
                            // Only currentLatest is passed on; the other fields of
                            // AppVersionResponse are dropped.
                            onCallback(appVersionReply.currentLatest, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get app version failed, error: ${error.message}")
            }
        })
    }

    /**
     * Plain authenticated getter; the whole parsed list response goes to the caller unchanged.
     */
    fun getProducts(onCallback: (ProductListResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getProducts("Bearer ${MainApplication.token}").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val productListReply = gson.fromJson(responseBody, ProductListResponse::class.java)
                            onCallback(productListReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get products failed, error: ${error.message}")
            }
        })
    }

    /**
     * productId is passed to the service unchanged, with no range check. A zero or negative id is
     * sent as is, and the server's status decides the outcome through the usual branches.
     */
    fun getProductDetails(productId: Int, onCallback: (ProductDetailsResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        // A wrong id that draws a non-2xx status has no body here, so the caller sees the
        // empty-data message, not the status message.
        apiService.getProductDetails("Bearer ${MainApplication.token}", productId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val productDetailsReply = gson.fromJson(responseBody, ProductDetailsResponse::class.java)
                            onCallback(productDetailsReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get product details failed, error: ${error.message}")
            }
        })
    }

    /**
     * Uses the error-body-aware flow like loginUser. A 4xx reply that carries error_message hands
     * that server text to the caller instead of a fixed message.
     */
    fun validateCoupon(payload: ValidateCouponPayload, onCallback: (ValidateCouponResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        val token: String = "Bearer ${MainApplication.token}"
        // The payload is serialized before enqueue, so later changes to the payload object do not
        // affect this request.
        val jsonBody: RequestBody = gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        apiService.validateCoupon(token, jsonBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                if (responseBody == null) {
                    if (response.errorBody() == null) {
                        onCallback(null, Exception("获取数据为空"))
                        return
                    }
                    // errorBody() returns the same object on each call, so it can be tested for
                    // null above and read once here.
                    val errorBody: String? = response.errorBody()?.string()
                    if (errorBody != null) {
                        try {
                            onCallback(null, Exception(gson.fromJson(errorBody, ErrorResponse::class.java).error_message))
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $errorBody")
                        }
                        return
                    }
                }
                when {
                    // Only 200 counts as success; the error-body path above has already handled
                    // replies that failed at the HTTP level.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val couponValidateReply = gson.fromJson(responseBody, ValidateCouponResponse::class.java)
                            onCallback(couponValidateReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Validate coupon failed, error: ${error.message}")
            }
        })
    }

    /**
     * Plain authenticated getter; any non-2xx status reads as empty data because no error body is
     * parsed.
     */
    fun getPaymentMethodConfig(onCallback: (PaymentMethodConfigResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getPaymentMethodConfig("Bearer ${MainApplication.token}").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val paymentMethodReply = gson.fromJson(responseBody, PaymentMethodConfigResponse::class.java)
                            onCallback(paymentMethodReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get payment method config failed, error: ${error.message}")
            }
        })
    }

    /**
     * Sends the payload with the token and parses BalancePayResponse. Server-side rejections that
     * carry error_message reach the caller as that text.
     */
    fun balancePay(payload: BalancePayPayload, onCallback: (BalancePayResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        val token: String = "Bearer ${MainApplication.token}"
        val jsonBody: RequestBody = gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        // No retry is made. onFailure can also follow a request the server already received, such
        // as after a read timeout, so a failure does not show that the server did not act on it.
        apiService.balancePay(token, jsonBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                if (responseBody == null) {
                    if (response.errorBody() == null) {
                        onCallback(null, Exception("获取数据为空"))
                        return
                    }
                    val errorBody: String? = response.errorBody()?.string()
                    if (errorBody != null) {
                        try {
                            onCallback(null, Exception(gson.fromJson(errorBody, ErrorResponse::class.java).error_message))
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $errorBody")
                        }
                        return
                    }
                }
                when {
                    // A 2xx other than 200 is reported as abnormal, even when its body holds a
                    // valid BalancePayResponse.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            // The parsed reply is passed on whole; any fields inside it are left
                            // for the caller to check.
                            val checkoutReply = gson.fromJson(responseBody, BalancePayResponse::class.java)
                            onCallback(checkoutReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Balance pay failed, error: ${error.message}")
            }
        })
    }

    /**
     * Same request and reply handling as balancePay, but the reply is parsed as OnlinePayResponse.
     */
    fun onlinePay(payload: OnlinePayPayload, onCallback: (OnlinePayResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        val token: String = "Bearer ${MainApplication.token}"
        val jsonBody: RequestBody = gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        // As with balancePay, a transport failure after sending can leave the server-side outcome
        // unknown to the caller.
        apiService.onlinePay(token, jsonBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                if (responseBody == null) {
                    if (response.errorBody() == null) {
                        onCallback(null, Exception("获取数据为空"))
                        return
                    }
                    val errorBody: String? = response.errorBody()?.string()
                    if (errorBody != null) {
                        try {
                            onCallback(null, Exception(gson.fromJson(errorBody, ErrorResponse::class.java).error_message))
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $errorBody")
                        }
                        return
                    }
                }
                when {
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            // A blank 200 body can make Gson return null. Here that null reaches
                            // the callback with a null error, because no non-null type forces a
                            // check as in loginUser.
                            val checkoutReply = gson.fromJson(responseBody, OnlinePayResponse::class.java)
                            onCallback(checkoutReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Online pay failed, error: ${error.message}")
            }
        })
    }

    /**
     * Same error-body-aware flow as the payment calls. The sn value is sent both as a separate
     * service argument and inside the JSON body.
     */
    fun checkPaymentStatus(payload: CheckPaymentStatusPayload, onCallback: (CheckPaymentStatusResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        val token: String = "Bearer ${MainApplication.token}"
        // sn is read before serialization so the service can take it as its own argument as well
        // as in the body.
        val sn = payload.sn
        val jsonBody: RequestBody = gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        // The same sn value travels twice: once through the service's sn parameter and once inside
        // jsonBody.
        apiService.checkPaymentStatus(token, sn, jsonBody).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                if (responseBody == null) {
                    if (response.errorBody() == null) {
                        onCallback(null, Exception("获取数据为空"))
                        return
                    }
                    val errorBody: String? = response.errorBody()?.string()
                    if (errorBody != null) {
                        try {
                            onCallback(null, Exception(gson.fromJson(errorBody, ErrorResponse::class.java).error_message))
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $errorBody")
                        }
                        return
                    }
                }
                when {
                    // A 200 reply means the status query itself succeeded; whatever state it
                    // reports is inside CheckPaymentStatusResponse for the caller to check.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val checkOrderReply = gson.fromJson(responseBody, CheckPaymentStatusResponse::class.java)
                            onCallback(checkOrderReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Check payment status failed, error: ${error.message}")
            }
        })
    }

    /**
     * Plain authenticated getter; the parsed InvoicesResponse goes to the caller unchanged.
     */
    fun getInvoices(onCallback: (InvoicesResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getInvoices("Bearer ${MainApplication.token}").enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    // A 2xx other than 200 reports an abnormal status; a 4xx or 5xx was already
                    // turned into empty data one branch above.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val orderListReply = gson.fromJson(responseBody, InvoicesResponse::class.java)
                            onCallback(orderListReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get invoices failed, error: ${error.message}")
            }
        })
    }

    /**
     * No Authorization header is sent, so this call does not depend on MainApplication.token and
     * works before login.
     */
    fun getEntryPoints(onCallback: (EntryPointsResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getEntryPoints().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    // Same rule as the other getters: a non-2xx reply has no body and reads as
                    // empty data.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val entryPointListReply = gson.fromJson(responseBody, EntryPointsResponse::class.java)
                            onCallback(entryPointListReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                Log.e("Get entry points failed, error: ${error.message}")
            }
        })
    }

    /**
     * Like getEntryPoints, this sends no token, so it can run before any login has happened.
     */
    fun getSiteConfigs(onCallback: (GetSiteConfigsResponse?, Throwable?) -> Unit) {
        if (!MainApplication.isNetworkAvailable(MainApplication.instance)) {
            onCallback(null, Exception("请检查网络连接"))
            return
        }

        apiService.getSiteConfigs().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val responseBody: String? = response.body()?.string()
                when {
                    responseBody == null -> onCallback(null, Exception("获取数据为空"))
                    // Only 200 leads to parsing; a 201 or similar 2xx reply is reported as an
                    // abnormal status.
                    response.code() != 200 -> onCallback(null, Exception("返回的数据状态异常"))
                    else -> {
                        try {
                            val siteConfigListReply = gson.fromJson(responseBody, GetSiteConfigsResponse::class.java)
                            onCallback(siteConfigListReply, null)
                        } catch (e: Exception) {
                            onCallback(null, Exception("返回的数据格式错误"))
                            Log.e("Response body is not json, message: ${e.message}, body: $responseBody")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                onCallback(null, Exception("数据发送或接收失败，请检查网络连接"))
                // The transport error's message is only logged; the caller sees the same fixed
                // connection message as in every other onFailure.
                Log.e("Get site configs failed, error: ${error.message}")
            }
        })
    }
}
