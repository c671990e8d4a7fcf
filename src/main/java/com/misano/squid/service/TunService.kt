package com.misano.squid.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import com.misano.squid.common.Global
import com.misano.squid.common.constants.Intents
import com.misano.squid.common.log.Log
import com.misano.squid.core.Clash
import com.misano.squid.service.util.getImportedDir
import com.misano.squid.service.util.registerReceiverSelf
import com.misano.squid.service.util.sendBroadcastSelf
import kotlinx.coroutines.launch

/**
 * The VPN service: loads the active profile's imported config into the engine and announces its
 * start; ACTION_CLASH_REQUEST_STOP unloads the engine, announces the stop and ends the service.
 * The VPN device and its packet handling are the engine's part and are not set up here.
 */
class TunService : VpnService() {
    private var running = false

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stop()
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiverSelf(stopReceiver, IntentFilter(Intents.ACTION_CLASH_REQUEST_STOP))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Global.launch {
            try {
                val active = ProfileManager.queryActive()
                    ?.takeIf { it.imported } ?: throw IllegalStateException("no imported active profile")
                Clash.load(getImportedDir(this@TunService).resolve(active.uuid.toString())).await()
                running = true
                sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))
            } catch (e: Exception) {
                Log.e("TunService start failed: ${e.message}", e)
                stopSelf()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(stopReceiver)
        stop()
        super.onDestroy()
    }

    private fun stop() {
        if (!running) return
        running = false
        Clash.unload()
        sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED))
    }
}
