/*
 * Takes one profile manager, reached through the remote service as the screens reach it, through a
 * full life cycle. The test creates two URL profiles and patches one, then commits it so its
 * config is downloaded. It then switches the active profile, runs update over a stale config, and
 * deletes both profiles, checking profiles.json after the first delete. A second test expects
 * commit to throw FileNotFoundException for a UUID that was never created.
 */
package com.misano.squid

import com.misano.squid.remote.Remote
import com.misano.squid.service.ProfileManager
import com.misano.squid.service.model.Profile
import com.misano.squid.service.util.getImportedDir
import java.io.FileNotFoundException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** J16: the profile manager as the screens reach it (Remote.service.remote.get().profile()). */
class ProfileManagerTest : AppTest() {
    private fun sub(code: String) = "${backend.baseUrl}/api/client/v1/s/$code"

    @Test
    fun profilesAreCreatedCommittedActivatedUpdatedAndDeleted() = runBlocking {
        val pm = Remote.service.remote.get().profile()
        // A starts on a subscription code the backend does not know; patch replaces that source
        // before commit.
        val a = pm.create(Profile.Type.Url, "A", sub("nosuch"))
        val b = pm.create(Profile.Type.Url, "B", sub("subacc02"))
        pm.patch(a, "MisaNo", sub("demosub01"), 28_800_000L)
        // The whole record is compared, so any field that patch changes beyond these values fails
        // the test.
        assertEquals(Profile(a, "MisaNo", Profile.Type.Url, sub("demosub01"), 28_800_000L, false, false, 0),
            pm.queryByUUID(a))

        pm.commit(a)
        // commit is expected to write config.yaml under the imported directory, in a folder named
        // by the profile's UUID.
        val config = getImportedDir(app).resolve("$a/config.yaml")
        assertTrue(config.readText().contains("demosub01"))
        val committed = pm.queryByUUID(a)!!
        assertTrue(committed.imported && committed.updatedAt > 0 && committed.source == sub("demosub01"))

        pm.setActive(committed)
        assertEquals(a, pm.queryActive()!!.uuid)
        pm.setActive(pm.queryByUUID(b)!!)
        // Activating b must clear a's flag, leaving exactly one active profile.
        assertEquals(listOf(b), pm.queryAll().filter { it.active }.map { it.uuid })

        // Overwriting the file shows that update downloads the config again rather than keeping
        // the local copy.
        config.writeText("stale")
        pm.update(a)
        assertTrue(config.readText().contains("demosub01"))

        pm.delete(b)
        // Deleting the active profile leaves no profile active.
        assertNull(pm.queryActive())
        assertEquals(listOf(a), pm.queryAll().map { it.uuid })
        // Kept in profiles.json, so a restarted process reads the same list.
        val stored = Json.decodeFromString<List<Profile>>(app.filesDir.resolve("profiles.json").readText())
        assertEquals(pm.queryAll(), stored)
        pm.delete(a)
        // Deleting a profile also removes its folder under the imported directory.
        assertFalse(getImportedDir(app).resolve(a.toString()).exists())
        assertEquals(emptyList<Profile>(), pm.queryAll())
    }

    @Test
    fun committingAnUnknownProfileFails() {
        assertThrows(FileNotFoundException::class.java) { runBlocking { ProfileManager.commit(UUID.randomUUID()) } }
    }
}
