// Stand-in for the Clash engine's Kotlin facade (the real native core cannot be had here).
// It downloads a Clash YAML config and checks it, loads its proxies and groups, keeps the
// selector choices, the overrides and TCP-connect delays measured by healthCheck, and answers
// every query from that state. It routes no traffic.
package com.misano.squid.core

import com.misano.squid.core.model.ConfigurationOverride
import com.misano.squid.core.model.FetchStatus
import com.misano.squid.core.model.Proxy
import com.misano.squid.core.model.ProxyGroup
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL

object Clash {
    enum class OverrideSlot { Persist, Session }

    private class ProxyDef(val name: String, val type: String, val server: String?, val port: Int)
    private class GroupDef(val name: String, val type: String, val members: List<String>)
    private class Config(
        val proxies: Map<String, ProxyDef>, // config order
        val groups: Map<String, GroupDef>,  // config order, then the built-in GLOBAL
        val mode: TunnelState.Mode,
        val builtInGlobal: Boolean,
    )

    private const val GLOBAL = "GLOBAL"
    private const val DIRECT = "DIRECT"
    private const val REJECT = "REJECT"
    private const val TIMEOUT_MS = 10_000
    private const val CONNECT_TIMEOUT_MS = 2_000

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()
    private var config: Config? = null
    private var generation = 0L // bumped on load/unload so late health results are dropped
    private val selected = HashMap<String, String>()
    private val delays = HashMap<String, Int>()
    private var persist = ConfigurationOverride()
    private var session = ConfigurationOverride()

    fun fetchAndValid(
        path: File,
        url: String,
        force: Boolean, // accepted; a fresh download is always made
        reportStatus: (FetchStatus) -> Unit,
    ): CompletableDeferred<Unit> {
        val result = CompletableDeferred<Unit>()
        // Only the config file is downloaded here. Proxy providers are never fetched, so
        // FetchStatus.Action.FetchProviders is never reported, unlike Clash, which also fetches
        // the proxy providers a config names.
        scope.launch {
            try {
                reportStatus(FetchStatus(FetchStatus.Action.FetchConfiguration, listOf(url), 0, 1))
                val body = download(url)
                reportStatus(FetchStatus(FetchStatus.Action.Verifying, listOf(url), 0, 1))
                parseConfig(body)
                if (!path.isDirectory && !path.mkdirs()) throw IOException("cannot create $path")
                File(path, "config.yaml").writeText(body, Charsets.UTF_8)
                result.complete(Unit)
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result
    }

    fun load(path: File): CompletableDeferred<Unit> {
        val result = CompletableDeferred<Unit>()
        scope.launch {
            try {
                val file = File(path, "config.yaml")
                if (!file.isFile) throw IOException("config not found: $file")
                val loaded = parseConfig(file.readText(Charsets.UTF_8))
                synchronized(lock) {
                    config = loaded
                    generation++
                    selected.clear()
                    delays.clear()
                    session = ConfigurationOverride()
                    for (g in loaded.groups.values) {
                        if (g.type == "select") selected[g.name] = g.members.first()
                    }
                    // The built-in GLOBAL starts at the first config group (validation ensures one).
                    if (loaded.builtInGlobal) selected[GLOBAL] = loaded.groups.keys.first()
                }
                result.complete(Unit)
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result
    }

    fun unload() {
        synchronized(lock) {
            config = null
            generation++
            selected.clear()
            delays.clear()
            persist = ConfigurationOverride()
            session = ConfigurationOverride()
        }
    }

    fun queryTunnelState(): TunnelState = synchronized(lock) {
        TunnelState(session.mode ?: config?.mode ?: TunnelState.Mode.Rule)
    }

    fun queryGroup(name: String, sort: ProxySort): ProxyGroup = synchronized(lock) {
        val cfg = config ?: return ProxyGroup("Selector", emptyList(), "")
        val group = cfg.groups[name]
        if (group == null) {
            return if (name in cfg.proxies || name == DIRECT || name == REJECT) {
                ProxyGroup(memberType(cfg, name), emptyList(), "")
            } else {
                ProxyGroup("Selector", emptyList(), "")
            }
        }
        val members = group.members.map { m ->
            val type = memberType(cfg, m)
            Proxy(name = m, title = m, subtitle = type, type = type, delay = memberDelay(cfg, m, HashSet()))
        }
        val sorted = when (sort) {
            ProxySort.Default -> members
            ProxySort.Title -> members.sortedBy { it.name }
            ProxySort.Delay -> members.sortedBy { if (it.delay == 0) Int.MAX_VALUE else it.delay }
        }
        ProxyGroup(groupType(group.type), sorted, now(cfg, group, HashSet()))
    }

    fun patchSelector(group: String, name: String): Boolean = synchronized(lock) {
        val g = config?.groups?.get(group) ?: return false
        if (g.type != "select" || name !in g.members) return false
        selected[group] = name
        true
    }

    fun healthCheck(group: String): CompletableDeferred<Unit> {
        val result = CompletableDeferred<Unit>()
        val (targets, gen) = synchronized(lock) {
            val cfg = config
            if (cfg == null || group !in cfg.groups) {
                result.completeExceptionally(IllegalArgumentException("unknown group: $group"))
                return result
            }
            val found = LinkedHashMap<String, ProxyDef>()
            collectProxies(cfg, group, HashSet(), found)
            found.values.toList() to generation
        }
        scope.launch {
            try {
                targets.map { p ->
                    async {
                        // In this stub the delay is a plain TCP connect to the proxy's server, and
                        // no request goes through the proxy. Clash's health check instead times a
                        // request to a test URL made through each proxy.
                        val d = measure(p)
                        synchronized(lock) { if (generation == gen) delays[p.name] = d }
                    }
                }.awaitAll()
                result.complete(Unit)
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result
    }

    fun queryOverride(slot: OverrideSlot): ConfigurationOverride = synchronized(lock) {
        copyOf(if (slot == OverrideSlot.Persist) persist else session)
    }

    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        val copy = copyOf(configuration)
        synchronized(lock) {
            if (slot == OverrideSlot.Persist) persist = copy else session = copy
        }
    }

    // ---- internals ----

    private fun copyOf(o: ConfigurationOverride) = ConfigurationOverride().also { it.mode = o.mode }

    private fun download(url: String): String {
        var current = try {
            URL(url)
        } catch (e: Exception) {
            throw IOException("invalid url: $url", e)
        }
        repeat(6) {
            if (current.protocol != "http" && current.protocol != "https") {
                throw IOException("unsupported url scheme: ${current.protocol}")
            }
            val conn = try {
                (current.openConnection() as HttpURLConnection).apply {
                    connectTimeout = TIMEOUT_MS
                    readTimeout = TIMEOUT_MS
                    instanceFollowRedirects = false // followed below, also across http/https
                    setRequestProperty("User-Agent", "clash (stand-in engine)")
                }
            } catch (e: IOException) {
                throw IOException("cannot open $current: ${e.message}", e)
            }
            try {
                val code = try {
                    conn.responseCode
                } catch (e: IOException) {
                    throw IOException("cannot reach $current: ${e.javaClass.simpleName}: ${e.message}", e)
                }
                if (code in 300..399 && code != 304) {
                    val location = conn.getHeaderField("Location")
                        ?: throw IOException("HTTP $code from $current without Location")
                    current = URL(current, location)
                    return@repeat
                }
                if (code !in 200..299) throw IOException("HTTP $code from $current")
                return try {
                    conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                } catch (e: IOException) {
                    throw IOException("reading $current failed: ${e.javaClass.simpleName}: ${e.message}", e)
                }
            } finally {
                conn.disconnect()
            }
        }
        throw IOException("too many redirects from $url")
    }

    private fun parseConfig(text: String): Config {
        val options = LoaderOptions().apply { codePointLimit = 64 * 1024 * 1024 }
        val root = try {
            Yaml(SafeConstructor(options)).load<Any?>(text)
        } catch (e: Exception) {
            throw IOException("invalid config: not YAML (${e.message?.lineSequence()?.firstOrNull()})", e)
        }
        if (root !is Map<*, *>) throw IOException("invalid config: not a YAML map")

        val proxyList = root["proxies"] as? List<*>
        if (proxyList.isNullOrEmpty()) throw IOException("invalid config: no proxies")
        val proxies = LinkedHashMap<String, ProxyDef>()
        for ((i, item) in proxyList.withIndex()) {
            val m = item as? Map<*, *> ?: throw IOException("invalid config: proxy #$i is not a map")
            val name = m["name"]?.toString()?.takeIf { it.isNotEmpty() }
                ?: throw IOException("invalid config: proxy #$i has no name")
            val type = m["type"]?.toString()?.takeIf { it.isNotEmpty() }
                ?: throw IOException("invalid config: proxy '$name' has no type")
            if (name in proxies || name == DIRECT || name == REJECT) {
                throw IOException("invalid config: duplicate proxy name '$name'")
            }
            proxies[name] = ProxyDef(name, type.lowercase(), m["server"]?.toString(), m["port"]?.toString()?.toIntOrNull() ?: 0)
        }

        val groupList = root["proxy-groups"] as? List<*>
        if (groupList.isNullOrEmpty()) throw IOException("invalid config: no proxy-groups")
        val groups = LinkedHashMap<String, GroupDef>()
        for ((i, item) in groupList.withIndex()) {
            val m = item as? Map<*, *> ?: throw IOException("invalid config: group #$i is not a map")
            val name = m["name"]?.toString()?.takeIf { it.isNotEmpty() }
                ?: throw IOException("invalid config: group #$i has no name")
            val type = m["type"]?.toString()?.lowercase()
                ?: throw IOException("invalid config: group '$name' has no type")
            if (type !in GROUP_TYPES) throw IOException("invalid config: group '$name' has unsupported type '$type'")
            val members = (m["proxies"] as? List<*>)?.map { it.toString() }
            // Members come only from a group's proxies list, so this stub rejects a group that
            // takes all its members from proxy providers through use, which Clash accepts.
            if (members.isNullOrEmpty()) throw IOException("invalid config: group '$name' has no proxies")
            if (name in groups || name in proxies || name == DIRECT || name == REJECT) {
                throw IOException("invalid config: duplicate name '$name'")
            }
            groups[name] = GroupDef(name, type, members)
        }
        for (g in groups.values) for (member in g.members) {
            if (member != DIRECT && member != REJECT && member !in proxies && member !in groups) {
                throw IOException("invalid config: group '${g.name}' refers to unknown proxy '$member'")
            }
        }
        val builtInGlobal = GLOBAL !in groups
        if (builtInGlobal) {
            groups[GLOBAL] = GroupDef(GLOBAL, "select", listOf(DIRECT, REJECT) + groups.keys + proxies.keys)
        }

        val mode = when (val raw = root["mode"]?.toString()?.lowercase()) {
            null, "rule" -> TunnelState.Mode.Rule
            "global" -> TunnelState.Mode.Global
            "direct" -> TunnelState.Mode.Direct
            "script" -> TunnelState.Mode.Script
            else -> throw IOException("invalid config: unknown mode '$raw'")
        }
        return Config(proxies, groups, mode, builtInGlobal)
    }

    private val GROUP_TYPES = mapOf(
        "select" to "Selector",
        "url-test" to "URLTest",
        "fallback" to "Fallback",
        "load-balance" to "LoadBalance",
        "relay" to "Relay",
    )

    private fun groupType(type: String) = GROUP_TYPES.getValue(type)

    private fun memberType(cfg: Config, name: String): String {
        cfg.groups[name]?.let { return groupType(it.type) }
        return when (name) {
            DIRECT -> "Direct"
            REJECT -> "Reject"
            else -> when (val t = cfg.proxies[name]?.type ?: "unknown") {
                "ss" -> "Shadowsocks"
                "vmess" -> "Vmess"
                "trojan" -> "Trojan"
                else -> t.replaceFirstChar { it.uppercase() }
            }
        }
    }

    // Callers hold the lock. `seen` stops group cycles.
    private fun memberDelay(cfg: Config, name: String, seen: MutableSet<String>): Int {
        val group = cfg.groups[name] ?: return delays[name] ?: 0
        if (!seen.add(name)) return 0
        return memberDelay(cfg, now(cfg, group, seen), seen)
    }

    private fun now(cfg: Config, g: GroupDef, seen: MutableSet<String>): String {
        seen.add(g.name)
        return when (g.type) {
            "select" -> selected[g.name] ?: g.members.first()
            "url-test" -> g.members
                .map { it to memberDelay(cfg, it, HashSet(seen)) }
                .filter { it.second > 0 }
                .minByOrNull { it.second }?.first ?: g.members.first()
            "fallback" -> g.members.firstOrNull { memberDelay(cfg, it, HashSet(seen)) > 0 } ?: g.members.first()
            else -> g.members.first()
        }
    }

    private fun collectProxies(cfg: Config, group: String, seen: MutableSet<String>, out: MutableMap<String, ProxyDef>) {
        if (!seen.add(group)) return
        for (m in cfg.groups.getValue(group).members) {
            val p = cfg.proxies[m]
            if (p != null) out[p.name] = p else if (m in cfg.groups) collectProxies(cfg, m, seen, out)
        }
    }

    /** TCP connect time in tenths of a millisecond (at least 1), or 0 when unreachable. */
    private fun measure(p: ProxyDef): Int {
        val server = p.server ?: return 0
        if (p.port !in 1..65535) return 0
        return try {
            val address = InetAddress.getByName(server)
            Socket().use { socket ->
                val start = System.nanoTime()
                socket.connect(InetSocketAddress(address, p.port), CONNECT_TIMEOUT_MS)
                ((System.nanoTime() - start) / 100_000).toInt().coerceAtLeast(1)
            }
        } catch (e: Exception) {
            0
        }
    }
}
