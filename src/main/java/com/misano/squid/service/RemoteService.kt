package com.misano.squid.service

/**
 * The service object that Remote hands out: the profile manager and the engine's manager.
 */
object RemoteService {
    fun profile(): ProfileManager = ProfileManager

    fun clash(): ClashManager = ClashManager
}
