package com.misano.squid.service.model

import com.misano.squid.service.util.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A subscription profile. imported is true once its config has been downloaded and validated
 * into the imported dir; source is the subscription URL.
 */
@Serializable
data class Profile(
    @Serializable(with = UUIDSerializer::class)
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val interval: Long,
    val active: Boolean,
    val imported: Boolean,
    val updatedAt: Long,
) {
    enum class Type { File, Url, External }
}
