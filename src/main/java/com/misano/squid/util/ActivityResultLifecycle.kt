package com.misano.squid.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A short-lived lifecycle for one activity-result request: CREATED while the callback is
 * registered, STARTED once start() is called (so a delivered result reaches the callback), and
 * DESTROYED when use returns, which unregisters the callback. Main thread only.
 */
class ActivityResultLifecycle : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    init {
        registry.currentState = Lifecycle.State.CREATED
    }

    override fun getLifecycle(): Lifecycle = registry

    suspend fun <T> use(block: suspend (lifecycle: ActivityResultLifecycle, start: () -> Unit) -> T): T {
        try {
            return block(this) { registry.currentState = Lifecycle.State.STARTED }
        } finally {
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
