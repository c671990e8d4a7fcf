/*
 * Holds a login result: access token, message, username and a nested UserProfileResponse.
 */
package com.misano.squid.model.response

data class UserLoginResponse(
    val access_token: String,
    val success: Boolean,
    val message: String,
    val username: String,
    val user: UserProfileResponse
)
