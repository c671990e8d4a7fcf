/*
 * Bundles a username, password and several device description fields into one immutable value.
 */
package com.misano.squid.model.payload

data class UserDataPayload(
    val username: String,
    val password: String,
    val from_type: Int,
    val device_id: String,
    val device_name: String,
    val device_model: String,
    val os: String
)
