/*
 * Carries a result code, success flag and message together with an integer balance.
 */
package com.misano.squid.model.response

data class BalancePayResponse(
    val code: Int,
    val success: Boolean,
    val message: String,
    val balance: Int
)
