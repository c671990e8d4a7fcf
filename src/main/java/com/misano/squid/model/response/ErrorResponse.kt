/*
 * Holds a success flag alongside a numeric error code and its error message.
 */
package com.misano.squid.model.response

data class ErrorResponse(
    val success: Boolean,
    val error_code: Int,
    val error_message: String
)
