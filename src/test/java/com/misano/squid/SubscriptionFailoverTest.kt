/*
 * Checks the order in which SubscriptionFailover tries subscription URLs and what ProfileManager
 * keeps when a fetch succeeds or fails. The failover helper calls fetchWithFailover directly and
 * records each URL passed in a FetchConfiguration status in tried, so tests can compare the exact
 * sequence. Entry points are set through MainApplication.saveEntryPoints and the fallback sublink
 * through SubscriptionStore.writeSubLink before each run. URLs built on dead or on
 * closedEntryPoint() are expected to fail, and those on backend.baseUrl to succeed.
 */
package com.misano.squid

import com.misano.squid.common.constants.Entrypoints.buildSubscriptionUrl
import com.misano.squid.common.constants.SubscriptionStore
import com.misano.squid.core.model.FetchStatus
import com.misano.squid.service.ProfileManager
import com.misano.squid.service.SubscriptionFailover
import com.misano.squid.service.model.Profile
import com.misano.squid.service.util.getImportedDir
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** J17: original URL, then each stored entry point with the same sub code, then the sublink. */
class SubscriptionFailoverTest : AppTest() {
    /**
     * Port 1 on loopback, where no connection is expected to be accepted.
     */
    private val dead = "http://127.0.0.1:1"
    private fun sub(base: String, code: String = "demosub01") = buildSubscriptionUrl(base, code)
    /**
     * A concurrent list, so the status callback can append from whichever thread it runs on.
     */
    private val tried = CopyOnWriteArrayList<String>()

    /** Runs the failover as ProfileManager.commit does (the profile's imported dir exists). */
    private fun failover(url: String): SubscriptionFailover.Result = runBlocking {
        // A new random UUID gives each call its own imported directory.
        val uuid = UUID.randomUUID()
        getImportedDir(app).resolve(uuid.toString()).mkdirs()
        SubscriptionFailover.fetchWithFailover(app, uuid, url, true) {
            // Only FetchConfiguration statuses are recorded; their args are compared against the
            // expected URLs.
            if (it.action == FetchStatus.Action.FetchConfiguration) tried += it.args
        }
    }

    @Test
    fun commitFallsOverToAnEntryPointAndKeepsItAsTheSource() = runBlocking {
        MainApplication.saveEntryPoints(listOf(dead, backend.baseUrl))
        val uuid = ProfileManager.create(Profile.Type.Url, "MisaNo", sub(dead))
        ProfileManager.commit(uuid)
        val profile = ProfileManager.queryByUUID(uuid)!!
        // After the fallback, the profile's source is rewritten to the entry point that worked,
        // not left at the dead original.
        assertEquals(sub(backend.baseUrl), profile.source)
        assertTrue(profile.imported)
        // The imported config must come from the backend's subscription reply, which carries the
        // sub code.
        assertTrue(getImportedDir(app).resolve("$uuid/config.yaml").readText().contains("demosub01"))
    }

    @Test
    fun entryPointsAreTriedInOrderBeforeTheSublink() {
        val dead2 = closedEntryPoint()
        MainApplication.saveEntryPoints(listOf(dead, dead2, backend.baseUrl))
        SubscriptionStore.writeSubLink(app, sub(backend.baseUrl, "subacc02"))
        assertEquals(SubscriptionFailover.Result(sub(backend.baseUrl), true), failover(sub(dead)))
        // The entry point that rebuilds to the original URL is not fetched again.
        assertEquals(listOf(sub(dead), sub(dead2), sub(backend.baseUrl)), tried)
    }

    @Test
    fun theSublinkIsTriedWhenEveryEntryPointFails() {
        val dead2 = closedEntryPoint()
        MainApplication.saveEntryPoints(listOf(dead))
        SubscriptionStore.writeSubLink(app, sub(backend.baseUrl))
        // Original URL first, then the single stored entry point, then the sublink as the last
        // resort.
        assertEquals(SubscriptionFailover.Result(sub(backend.baseUrl), true), failover(sub(dead2)))
        assertEquals(listOf(sub(dead2), sub(dead), sub(backend.baseUrl)), tried)
    }

    @Test
    fun whenAllFailUpdateThrowsAndTheProfileStaysAsItWas() = runBlocking {
        val uuid = ProfileManager.create(Profile.Type.Url, "MisaNo", sub(backend.baseUrl))
        ProfileManager.commit(uuid)
        val config = getImportedDir(app).resolve("$uuid/config.yaml").readText()
        // The source is pointed at a closed entry point, so the update's first attempt fails.
        ProfileManager.patch(uuid, "MisaNo", sub(closedEntryPoint()), 0)
        val before = ProfileManager.queryByUUID(uuid)!!

        MainApplication.saveEntryPoints(listOf(dead))
        SubscriptionStore.writeSubLink(app, sub(backend.baseUrl, "nosuch")) // 404
        val e = assertThrows(IOException::class.java) { runBlocking { ProfileManager.update(uuid) } }
        assertEquals("所有订阅 URL 均不可用", e.message)
        // A failed update leaves the profile record and its config.yaml exactly as they were
        // before.
        assertEquals(before, ProfileManager.queryByUUID(uuid))
        assertEquals(config, getImportedDir(app).resolve("$uuid/config.yaml").readText())
    }

    @Test
    fun aUrlWithoutSubCodeIsFetchedOnceAndItsErrorKept() {
        MainApplication.saveEntryPoints(listOf(backend.baseUrl))
        SubscriptionStore.writeSubLink(app, sub(backend.baseUrl))
        // This URL has no sub code to rebuild onto the entry points or the sublink.
        val url = "$dead/config.yaml"
        val e = assertThrows(IOException::class.java) { failover(url) }
        // The error thrown names the URL that failed, rather than giving the generic all-failed
        // message.
        assertTrue(e.message, e.message!!.contains(url))
        assertEquals(listOf(url), tried)
    }
}
