/*
 * Value bundling an integer from_type with non-null device id, name, model and os strings.
 */
package com.misano.squid.model.payload

data class DeviceMetadataPayload(
    val from_type: Int,
    val device_id: String,
    val device_name: String,
    val device_model: String,
    val os: String
)
