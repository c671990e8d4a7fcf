package com.misano.squid.common.constants

import com.misano.squid.common.util.packageName

object Intents {
    /**
     * Asks the running VPN service to stop.
     */
    val ACTION_CLASH_REQUEST_STOP = "$packageName.intent.action.CLASH_REQUEST_STOP"

    /**
     * Sent by the VPN service once the engine has loaded its profile, and once it has stopped.
     */
    val ACTION_CLASH_STARTED = "$packageName.intent.action.CLASH_STARTED"
    val ACTION_CLASH_STOPPED = "$packageName.intent.action.CLASH_STOPPED"
}
