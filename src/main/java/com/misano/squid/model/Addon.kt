/*
 * Holds one add-on offer as an immutable value; equals, hashCode and copy cover all eleven
 * properties.
 */
package com.misano.squid.model

/**
 * Price here is a Double, while Goods and Invoice type their prices as Number.
 */
data class Addon(
    val id: Int,
    val name: String,
    val price: Double,
    val traffic_text: String,
    val speed_text: String,
    val extra_text: String,
    val purchasable: Boolean,
    val btn_text: String,
    val link: String,
    val goods_id: Int,
    val expire_time_text: String
)
