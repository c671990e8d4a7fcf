/*
 * Immutable data holder for a coupon check result, with amount, discount, type and status flags.
 */
package com.misano.squid.model.response

data class ValidateCouponResponse(
    val amount: Int,
    val available: Boolean,
    val code: Int,
    val discount: Double,
    val success: Boolean,
    val type: Int
)
