package com.misano.squid.util

import com.misano.squid.remote.Remote
import com.misano.squid.service.ProfileManager
import com.misano.squid.service.remote.IClashManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs block on an IO thread with the engine's manager as its receiver.
 */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T =
    withContext(Dispatchers.IO) { Remote.service.remote.get().clash().block() }

/**
 * Runs block on an IO thread with the profile manager as its parameter.
 */
suspend fun <T> withProfile(block: suspend (ProfileManager) -> T): T =
    withContext(Dispatchers.IO) { block(Remote.service.remote.get().profile()) }
