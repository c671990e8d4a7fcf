/*
 * Answers the screens' engine requests by passing each one straight to Clash, and keeps no state
 * of its own. Only healthCheck suspends, and it awaits the engine's result before it returns.
 */
package com.misano.squid.service

import com.misano.squid.core.Clash
import com.misano.squid.core.model.ConfigurationOverride
import com.misano.squid.core.model.ProxyGroup
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import com.misano.squid.service.remote.IClashManager

/**
 * IClashManager over the engine.
 */
object ClashManager : IClashManager {
    override fun queryTunnelState(): TunnelState = Clash.queryTunnelState()

    override fun queryProxyGroup(selectName: String, proxySort: ProxySort): ProxyGroup =
        Clash.queryGroup(selectName, proxySort)

    /**
     * Returns the engine's Boolean as it stands; nothing here checks group or name first.
     */
    override fun patchSelector(group: String, name: String): Boolean = Clash.patchSelector(group, name)

    override suspend fun healthCheck(group: String) = Clash.healthCheck(group).await()

    override fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride = Clash.queryOverride(slot)

    /**
     * The same slot handed to queryOverride reads this configuration back.
     */
    override fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) =
        Clash.patchOverride(slot, configuration)
}
