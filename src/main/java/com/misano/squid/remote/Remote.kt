package com.misano.squid.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.misano.squid.common.constants.Intents
import com.misano.squid.service.RemoteService
import com.misano.squid.service.util.registerReceiverSelf
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app's way to the service side, which runs in the app's own process: the service object
 * (profile and engine managers) and the VPN service's start and stop announcements.
 */
object Remote {
    val broadcasts = Broadcasts()
    val service = Service()

    class Service {
        val remote = Resource()
    }

    class Resource {
        suspend fun get(): RemoteService = RemoteService
    }

    /**
     * Follows the VPN service's announcements: clashRunning is true from its start until its stop,
     * and every observer is told each change (on the main thread).
     */
    class Broadcasts {
        @Volatile
        var clashRunning = false
            private set

        private val observers = CopyOnWriteArraySet<(Boolean) -> Unit>()

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                clashRunning = intent.action == Intents.ACTION_CLASH_STARTED
                observers.forEach { it(clashRunning) }
            }
        }

        fun addObserver(observer: (Boolean) -> Unit) = observers.add(observer)

        fun removeObserver(observer: (Boolean) -> Unit) = observers.remove(observer)

        /**
         * Called once as the application starts.
         */
        fun register(context: Context) {
            clashRunning = false
            val filter = IntentFilter().apply {
                addAction(Intents.ACTION_CLASH_STARTED)
                addAction(Intents.ACTION_CLASH_STOPPED)
            }
            context.registerReceiverSelf(receiver, filter)
        }
    }
}
