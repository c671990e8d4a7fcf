/*
 * Carries a result code, success flag and message together with an integer status.
 */
package com.misano.squid.model.response

data class CheckPaymentStatusResponse(
    val code: Int,
    val success: Boolean,
    val message: String,
    val status: Int
)
