package com.misano.squid.model

// ==================== 购买相关 ====================
data class Invoice(
    val goods_name: String,
    val status: Int,
    val is_expire: Int,
    val goods_type: Int,
    val amount: Number,
    val created_at: String,
    val expire_at: String,
    val start_at: String?,
    val qr_code_url: String,
    val payment_sn: String,
    val pay_way: Int,
    val order_sn: String
)
