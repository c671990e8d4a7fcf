/*
 * Reports whether the installed APK files carry libclash.so for an ABI this device lists, by
 * reading every zip entry name.
 */
package com.misano.squid.util

import android.content.Context
import android.os.Build
import java.io.File
import java.util.zip.ZipFile

// Checks that the installed APK ships libclash.so for at least one ABI this device supports
fun Context.verifyApk(): Boolean {
    try {
        val info = applicationInfo
        // When split APKs are listed only they are scanned; otherwise the base APK is.
        val sources = info.splitSourceDirs ?: arrayOf(info.sourceDir)
        // For example "lib/arm64-v8a/libclash.so" gives group "arm64-v8a".
        val soRegex = """lib/(\S+)/libclash.so""".toRegex()
        return Build.SUPPORTED_ABIS.toSet()
            .intersect(
                sources.asSequence().filter { File(it).exists() }
                    .flatMap { ZipFile(it).use { zip -> zip.entries().asSequence().map { e -> e.name }.toList() } }
                    .mapNotNull { soRegex.matchEntire(it) }
                    .mapNotNull { it.groups[1]?.value }
                    .toSet()
            ).isNotEmpty()
    } catch (e: Exception) {
        // Any read or zip error counts as a failed check.
        return false
    }
}
