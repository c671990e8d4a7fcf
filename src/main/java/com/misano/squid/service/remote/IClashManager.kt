/*
 * Declares the engine calls that the screens make. ClashManager implements them, and withClash
 * runs a block against that implementation on an IO thread.
 */
package com.misano.squid.service.remote

import com.misano.squid.core.Clash
import com.misano.squid.core.model.ConfigurationOverride
import com.misano.squid.core.model.ProxyGroup
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState

/**
 * What the screens ask of the running engine.
 */
interface IClashManager {
    fun queryTunnelState(): TunnelState
    fun queryProxyGroup(selectName: String, proxySort: ProxySort): ProxyGroup
    fun patchSelector(group: String, name: String): Boolean
    /**
     * The only suspending call here: the caller waits until the group's check has completed.
     */
    suspend fun healthCheck(group: String)
    fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
}
