/*
 * Describes one order as plain values. Status, pay_way, goods_type and is_expire are integer
 * codes, and all times stay unparsed strings.
 */
package com.misano.squid.model.response

data class OrderResponse(
    val order_sn: String,
    val amount: Int,
    val expire_at: String,
    val is_expire: Int,
    val pay_way: Int,
    val status: Int,
    val start_at: String,
    val created_at: String,
    val goods_name: String,
    val goods_type: Int,
    val qr_code_url: String,
    val payment_sn: String
)
