/*
 * Wraps a success flag, code and message around a list of strings.
 */
package com.misano.squid.model.response

data class EntryPointsResponse(
    val success: Boolean,
    val code: Int,
    val message: String,
    val data: List<String>
)
