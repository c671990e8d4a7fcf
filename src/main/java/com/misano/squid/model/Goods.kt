package com.misano.squid.model

import java.math.BigInteger

// ==================== 套餐商品 ====================
data class Goods(
    val id: Int,
    val name: String,
    val traffic: BigInteger,
    val type: Int,
    val price: Number,
    val desc: String,
    val days: Int,
    val color: String,
    val sort: Int,
    val is_limit: Int,
    val is_hot: Int,
    val status: Int
)
