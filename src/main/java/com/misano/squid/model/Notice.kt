package com.misano.squid.model

// ==================== 系统公告 ====================
data class Notice(
    val content: String,
    val release_date: String
)
