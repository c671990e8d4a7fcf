/*
 * Immutable value holding one plan's display texts, base price and purchasable flag, plus a
 * separate plan id and price for the month, quarter and year terms, with discounts only for
 * quarter and year.
 */
package com.misano.squid.model

data class Plan(
    val id: Int,
    val name: String,
    val price: Double,
    val traffic_text: String,
    val speed_text: String,
    val extra_text: String,
    val purchasable: Boolean,
    val btn_text: String,
    val link: String,
    val month_plan_id: Int,
    val month_price: Number,
    val quarter_plan_id: Int,
    val quarter_price: Number,
    val quarter_discount: Number,
    val year_plan_id: Int,
    val year_price: Number,
    val year_discount: Number,
    val discount_text: String,
    val is_hot: Boolean
)
