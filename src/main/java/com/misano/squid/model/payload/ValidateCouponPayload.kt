/*
 * Pairs an integer goods id with a coupon code string as one immutable value.
 */
package com.misano.squid.model.payload

data class ValidateCouponPayload(
    val goods_id: Int,
    val coupon_code: String
)
