/*
 * Lists fallback subscription hosts and converts a subscription URL to its code and back via one
 * fixed path prefix.
 */
package com.misano.squid.common.constants

import java.net.URL

object Entrypoints {

    val DEFAULT_ENTRYPOINTS: List<String> = listOf(
        "https://203.0.113.10",
        "https://service-one.example",
        "https://service-two.example",
        "https://service-three.example",
        "https://service-four.example",
    )

    private const val SUBSCRIPTION_PATH_PREFIX = "/api/client/v1/s/"

    fun extractSubCode(url: String): String? = try {
        val path = URL(url).path
        if (path.startsWith(SUBSCRIPTION_PATH_PREFIX))
            // A path equal to the bare prefix leaves a blank code, so this returns null.
            path.removePrefix(SUBSCRIPTION_PATH_PREFIX).takeIf { it.isNotBlank() }
        else null
    } catch (_: Exception) { null }

    /**
     * Trailing slashes are trimmed so the prefix's leading slash isn't doubled.
     */
    fun buildSubscriptionUrl(entrypoint: String, subCode: String): String =
        "${entrypoint.trimEnd('/')}$SUBSCRIPTION_PATH_PREFIX$subCode"
}
