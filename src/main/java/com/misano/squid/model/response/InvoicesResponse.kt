/*
 * Carries a result code, success flag and message with a list of Invoice records.
 */
package com.misano.squid.model.response

import com.misano.squid.model.Invoice

data class InvoicesResponse(
    val code: Int,
    val success: Boolean,
    val message: String,
    val data: List<Invoice>
)
