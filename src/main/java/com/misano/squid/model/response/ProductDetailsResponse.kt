/*
 * Wraps a single Goods object with the reply's code and success flag.
 */
package com.misano.squid.model.response

import com.misano.squid.model.Goods

data class ProductDetailsResponse(
    val code: Int,
    val success: Boolean,
    val data: Goods
)
