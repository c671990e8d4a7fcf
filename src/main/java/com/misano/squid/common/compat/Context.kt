package com.misano.squid.common.compat

import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * startForegroundService where the platform has it (API 26 and later), startService before that.
 */
fun Context.startForegroundServiceCompat(intent: Intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
    } else {
        startService(intent)
    }
}
