/*
 * Value holding a goods id, coupon code and payment method string, all non-null.
 */
package com.misano.squid.model.payload

data class OnlinePayPayload(
    val goods_id: Int,
    val coupon_code: String,
    val payment_method: String
)
