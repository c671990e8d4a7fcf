/*
 * Holds a payment reply: code, success flag, QR code URL and payment_sn.
 */
package com.misano.squid.model.response

data class OnlinePayResponse(
    val code: Int,
    val success: Boolean,
    val qr_code_url: String,
    val payment_sn: String
)
