/*
 * Starts TunService in the foreground once VPN consent exists, and stops it by broadcasting a stop
 * request rather than stopping the service directly.
 */
package com.misano.squid.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.misano.squid.common.compat.startForegroundServiceCompat
import com.misano.squid.common.constants.Intents
import com.misano.squid.common.util.intent
import com.misano.squid.service.TunService
import com.misano.squid.service.util.sendBroadcastSelf

fun Context.startClashService(): Intent? {
    val vpnRequest = VpnService.prepare(this)
    // A non-null intent means consent is missing, so no service starts; the caller must launch
    // this intent and call again.
    if (vpnRequest != null) return vpnRequest

    startForegroundServiceCompat(TunService::class.intent)
    return null
}

fun Context.stopClashService() {
    sendBroadcastSelf(Intent(Intents.ACTION_CLASH_REQUEST_STOP))
}
