/*
 * Returns the catalogue as two read-only lists, addons and plans, beside code and success.
 */
package com.misano.squid.model.response

import com.misano.squid.model.Addon
import com.misano.squid.model.Plan

data class ProductListResponse(
    val code: Int,
    val success: Boolean,
    val addons: List<Addon>,
    val plans: List<Plan>
)
