/*
 * Value carrying a single non-null sn string, compared by value as a data class.
 */
package com.misano.squid.model.payload

data class CheckPaymentStatusPayload(
    val sn: String
)
