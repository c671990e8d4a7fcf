package com.misano.squid.model

// 商品类型枚举: 套餐 / 加量包
enum class GoodsType {
    /**
     * Declaration order sets ordinals; reordering entries shifts any stored ordinal.
     */
    PLAN,    // 套餐
    ADDON    // 加量包
}
