/*
 * Waits 1.5 seconds, then fetches all stored profiles through the remote service and deletes each
 * one by its uuid.
 */
package com.misano.squid.ui.home

import com.misano.squid.remote.Remote
import kotlinx.coroutines.delay

/**
 * 删除本地所有订阅配置
 */
internal suspend fun deleteAllProfiles() {
    // 先等待1.5秒
    delay(1500)
    val service = Remote.service.remote.get()
    service.profile()
        .queryAll()
        .forEach {
            service.profile().delete(it.uuid)
        }
}
