// Stand-in for the Clash engine (the real native core cannot be had here): the data types the
// engine facade hands to the app — tunnel mode, proxies, proxy groups, overrides, fetch progress.
package com.misano.squid.core.model

/** Order of the members in a queried group: config order, by name, or by delay (0 = no result, last). */
enum class ProxySort { Default, Title, Delay }

data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule, Script }
}

/** One member of a group; [delay] is in tenths of a millisecond, 0 means no result. */
data class Proxy(
    val name: String,
    val title: String,
    val subtitle: String,
    val type: String,
    val delay: Int,
)

/** A group as the engine reports it; [now] is the currently selected member's name. */
data class ProxyGroup(
    val type: String,
    val proxies: List<Proxy>,
    val now: String,
)

/** Settings laid over the loaded config; the engine hands out copies and stores copies. */
class ConfigurationOverride {
    var mode: TunnelState.Mode? = null
}

/** Progress report of a config download and its check. */
data class FetchStatus(
    val action: Action,
    val args: List<String>,
    val progress: Int,
    val max: Int,
) {
    enum class Action { FetchConfiguration, FetchProviders, Verifying }
}
