/*
 * Value pairing a goods id with a coupon code; both fields are non-null.
 */
package com.misano.squid.model.payload

data class BalancePayPayload(
    val goods_id: Int,
    val coupon_code: String
)
