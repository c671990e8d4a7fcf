package com.misano.squid.service

import android.content.Context
import com.misano.squid.MainApplication
import com.misano.squid.common.log.Log
import com.misano.squid.service.model.Profile
import com.misano.squid.service.util.getImportedDir
import com.misano.squid.service.util.getProcessingDir
import java.io.FileNotFoundException
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Keeps the subscription profiles in profiles.json under the app's files dir, so they survive a
 * restart, and their downloaded configs in the imported dir (one dir per uuid).
 */
object ProfileManager {
    private const val FILE_NAME = "profiles.json"

    private val mutex = Mutex()

    private val context: Context
        get() = MainApplication.instance

    suspend fun create(type: Profile.Type, name: String, source: String): UUID = mutex.withLock {
        val uuid = UUID.randomUUID()
        save(load() + Profile(uuid, name, type, source, 0, active = false, imported = false, updatedAt = 0))
        uuid
    }

    suspend fun patch(uuid: UUID, name: String, source: String, interval: Long) = mutex.withLock {
        replace(uuid) { it.copy(name = name, source = source, interval = interval) }
    }

    /**
     * Downloads and validates the profile's config (with failover) into the processing dir, then
     * moves it to the imported dir. When failover succeeded from another URL, that URL is kept as
     * the profile's source. Throws when every URL fails; the profile then stays as it was.
     */
    suspend fun commit(uuid: UUID) = mutex.withLock {
        val profile = load().find { it.uuid == uuid } ?: throw FileNotFoundException("profile $uuid not found")
        val processing = getProcessingDir(context)
        val imported = getImportedDir(context).resolve(uuid.toString())
        processing.deleteRecursively()
        // Failover resets the processing dir from the imported one, so that must exist.
        imported.mkdirs()
        imported.copyRecursively(processing, overwrite = true)

        val result = SubscriptionFailover.fetchWithFailover(context, uuid, profile.source, true) {
            Log.d("fetch ${it.action}: ${it.args}")
        }

        imported.deleteRecursively()
        processing.copyRecursively(imported, overwrite = true)
        processing.deleteRecursively()
        replace(uuid) {
            it.copy(source = result.url, imported = true, updatedAt = System.currentTimeMillis())
        }
    }

    /**
     * Fetches an imported profile's config again.
     */
    suspend fun update(uuid: UUID) = commit(uuid)

    suspend fun queryByUUID(uuid: UUID): Profile? = mutex.withLock { load().find { it.uuid == uuid } }

    suspend fun queryAll(): List<Profile> = mutex.withLock { load() }

    suspend fun queryActive(): Profile? = mutex.withLock { load().find { it.active } }

    suspend fun setActive(profile: Profile) = mutex.withLock {
        save(load().map { it.copy(active = it.uuid == profile.uuid) })
    }

    suspend fun delete(uuid: UUID) = mutex.withLock {
        save(load().filterNot { it.uuid == uuid })
        getImportedDir(context).resolve(uuid.toString()).deleteRecursively()
    }

    private fun replace(uuid: UUID, change: (Profile) -> Profile) {
        save(load().map { if (it.uuid == uuid) change(it) else it })
    }

    private fun load(): List<Profile> {
        val file = context.filesDir.resolve(FILE_NAME)
        return if (file.exists()) Json.decodeFromString(file.readText()) else emptyList()
    }

    private fun save(profiles: List<Profile>) {
        context.filesDir.resolve(FILE_NAME).writeText(Json.encodeToString(profiles))
    }
}
