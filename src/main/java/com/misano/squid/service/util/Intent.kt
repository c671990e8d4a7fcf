/*
 * Extracts a package name from an intent's package-scheme data URI, else null.
 */
package com.misano.squid.service.util

import android.content.Intent

internal val Intent.packageName: String?
    get() = data?.takeIf { it.scheme == "package" }?.schemeSpecificPart
