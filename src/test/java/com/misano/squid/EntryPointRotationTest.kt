package com.misano.squid

import com.misano.squid.common.constants.SubscriptionStore
import com.misano.squid.model.response.EntryPointsResponse
import com.misano.squid.networking.RemoteApi
import com.misano.squid.networking.buildApiService
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A dead entry point: a loopback port that was just free (closed), other than 127.0.0.1:1. */
fun closedEntryPoint(): String =
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { "http://127.0.0.1:${it.localPort}" }

/** J3: the retry interceptor moves past failing entry points and saves the new order. */
class EntryPointRotationTest : AppTest() {
    private val dead = "http://127.0.0.1:1"

    /** The rotation state is JVM-wide (RetrofitBuilders' top-level vars): point it back at the backend. */
    @After
    fun restoreRotation() {
        MainApplication.saveEntryPoints(listOf(backend.baseUrl))
        buildApiService()
    }

    private fun RemoteApi.entryPoints(): Pair<EntryPointsResponse?, Throwable?> {
        var result: Pair<EntryPointsResponse?, Throwable?>? = null
        getEntryPoints { r, e -> result = r to e }
        waitFor("entry points reply") { result != null }
        return result!!
    }

    @Test
    fun failingEntryPointsAreRotatedPastAndTheWorkingOneIsSavedFirst() {
        val dead2 = closedEntryPoint()
        MainApplication.saveEntryPoints(listOf(dead, dead2, backend.baseUrl))
        val api = RemoteApi(buildApiService())
        val (reply, error) = api.entryPoints()
        assertNull(error)
        assertEquals(listOf(backend.baseUrl), reply!!.data)
        val rotated = listOf(backend.baseUrl, dead, dead2)
        assertEquals(rotated, MainApplication.entryPoints)
        assertEquals(rotated, SubscriptionStore.readEntrypoints(app))
        // The next call goes on to the working entry point and keeps the order.
        assertNull(api.entryPoints().second)
        assertEquals(rotated, MainApplication.entryPoints)
    }

    @Test
    fun whenEveryEntryPointFailsTheCallerGetsTheError() {
        MainApplication.saveEntryPoints(listOf(dead, closedEntryPoint()))
        val (reply, error) = RemoteApi(buildApiService()).entryPoints()
        assertNull(reply)
        assertEquals("数据发送或接收失败，请检查网络连接", error!!.message)
    }
}
