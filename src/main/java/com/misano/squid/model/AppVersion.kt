package com.misano.squid.model

// ==================== 版本检测 ====================
data class AppVersion(
    val version: String,
    val note: String,
    val force: Int,
    val type: String,
    val download_url: String
)
