/*
 * Resolves logs under cacheDir and clash under filesDir; neither directory is created here.
 */
package com.misano.squid.util

import android.content.Context
import java.io.File

val Context.logsDir: File
    get() = cacheDir.resolve("logs")

val Context.clashDir: File
    get() = filesDir.resolve("clash")
