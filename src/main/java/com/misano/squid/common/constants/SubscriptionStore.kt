/*
 * Persists the entrypoint list and subscription link as text files in the app's files directory,
 * ignoring write errors. Reads fall back to the default entrypoints, or null for the link, when
 * files are missing, blank or unreadable.
 */
package com.misano.squid.common.constants

import android.content.Context

object SubscriptionStore {

    private const val ENTRYPOINTS_FILE = "subscription_entrypoints.txt"
    private const val SUBLINK_FILE = "subscription_sublink.txt"

    fun writeEntrypoints(context: Context, entrypoints: List<String>) {
        try {
            context.filesDir.resolve(ENTRYPOINTS_FILE).writeText(entrypoints.joinToString("\n"))
        } catch (_: Exception) {}
    }

    fun readEntrypoints(context: Context): List<String> = try {
        val file = context.filesDir.resolve(ENTRYPOINTS_FILE)
        if (file.exists()) {
            // Blank lines are dropped, and an all-blank file falls back to the defaults.
            file.readText().split("\n").filter { it.isNotBlank() }.ifEmpty { Entrypoints.DEFAULT_ENTRYPOINTS }
        } else {
            Entrypoints.DEFAULT_ENTRYPOINTS
        }
    } catch (_: Exception) {
        Entrypoints.DEFAULT_ENTRYPOINTS
    }

    fun writeSubLink(context: Context, sublink: String) {
        try {
            context.filesDir.resolve(SUBLINK_FILE).writeText(sublink)
        } catch (_: Exception) {}
    }

    fun readSubLink(context: Context): String? = try {
        val file = context.filesDir.resolve(SUBLINK_FILE)
        // Trimming keeps surrounding whitespace or a trailing newline out of the returned link.
        if (file.exists()) file.readText().trim().takeIf { it.isNotBlank() } else null
    } catch (_: Exception) {
        null
    }
}
