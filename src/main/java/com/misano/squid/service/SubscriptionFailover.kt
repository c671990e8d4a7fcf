/*
 * Fetches a subscription and, when the first fetch of a URL carrying a short code fails, retries
 * through each stored entrypoint and finally the stored sublink. Before every retry the processing
 * directory is rebuilt from the imported copy for the uuid, so files from a failed attempt never
 * reach the next one. The result names the URL that worked; if none works an IOException is
 * thrown.
 */
package com.misano.squid.service

import android.content.Context

import com.misano.squid.common.constants.Entrypoints
import com.misano.squid.common.constants.SubscriptionStore
import com.misano.squid.common.log.Log
import com.misano.squid.core.Clash
import com.misano.squid.core.model.FetchStatus
import com.misano.squid.service.util.getImportedDir
import com.misano.squid.service.util.getProcessingDir

import java.io.IOException
import java.util.UUID

/**
 * 订阅自动故障切换：当订阅请求失败时，用同一短码遍历直连入口探测可用性。
 */
object SubscriptionFailover {

    /**
     * changed is true only when a URL other than originalUrl succeeded.
     */
    data class Result(val url: String, val changed: Boolean)

    suspend fun fetchWithFailover(
        context: Context,
        uuid: UUID,
        originalUrl: String,
        force: Boolean,
        reportStatus: (FetchStatus) -> Unit,
    ): Result {
        val shortCode = Entrypoints.extractSubCode(originalUrl)

        // 无固化短码 -> 原行为：仅一次请求，抛出的异常保持不变
        if (shortCode == null) {
            Clash.fetchAndValid(
                getProcessingDir(context),
                originalUrl,
                force,
                reportStatus
            ).await()
            return Result(originalUrl, false)
        }

        // 首轮请求与原逻辑等价，失败后进入故障切换
        try {
            Clash.fetchAndValid(
                getProcessingDir(context),
                originalUrl,
                force,
                reportStatus
            ).await()
            return Result(originalUrl, false)
        } catch (e: Exception) {
            // The exception is swallowed here, so its cause is kept only in this log line.
            Log.w("Subscription fetch failed, starting failover: ${e.message}")
        }

        /**
         * Entrypoints are tried in stored order and the first success returns.
         */
        for (entry in SubscriptionStore.readEntrypoints(context)) {
            val candidate = Entrypoints.buildSubscriptionUrl(entry, shortCode)
            // A candidate equal to originalUrl would only repeat the request that just failed.
            if (candidate == originalUrl) continue
            resetProcessingDir(context, uuid)
            try {
                Clash.fetchAndValid(
                    getProcessingDir(context),
                    candidate,
                    force,
                    reportStatus
                ).await()
                Log.d("Subscription failover succeeded: $candidate")
                return Result(candidate, true)
            } catch (e: Exception) {
                Log.d("Failover candidate failed ($candidate): ${e.message}")
            }
        }

        // 入口全挂：兜底尝试一次 default sublink
        val sublink = SubscriptionStore.readSubLink(context)
        /**
         * A null sublink, or one equal to originalUrl, skips this last attempt.
         */
        if (sublink != null && sublink != originalUrl) {
            resetProcessingDir(context, uuid)
            try {
                Clash.fetchAndValid(
                    getProcessingDir(context),
                    sublink,
                    force,
                    reportStatus
                ).await()
                Log.d("Subscription failover succeeded with sublink: $sublink")
                return Result(sublink, true)
            } catch (e: Exception) {
                Log.d("Sublink failover also failed: ${e.message}")
            }
        }

        /**
         * Reached once every candidate and the sublink failed or were skipped.
         */
        throw IOException("所有订阅 URL 均不可用")
    }

    // 失败的 fetch 可能已经创建/写入了 processing 目录，
    // 下一个候选前必须重置为「imported 副本」再去拉取。
    private fun resetProcessingDir(context: Context, uuid: UUID) {
        // Deleting first is needed because copying with overwrite replaces same-named files but
        // leaves extra leftovers behind.
        getProcessingDir(context).let {
            it.deleteRecursively()
            it.mkdirs()
        }

        // If the imported copy is missing this copy throws, and since the reset runs outside the
        // try blocks that ends the failover.
        getImportedDir(context).resolve(uuid.toString())
            .copyRecursively(getProcessingDir(context), overwrite = true)
    }
}
