/*
 * Decides whether the active network uses Wi-Fi, cellular or VPN transport, and runs a callback
 * only in that case.
 */
package com.misano.squid.networking

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class NetworkStatusChecker(private val connectivityManager: ConnectivityManager?) {
    fun performIfConnectedToInternet(action: () -> Unit) {
        if (hasInternetConnection()) {
            action()
        }
    }

    fun hasInternetConnection(): Boolean {
        // A null manager, no active network or missing capabilities all count as offline.
        val activeNetwork = connectivityManager?.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
        // Only the transport type is checked, not whether the network reaches the internet; any
        // other transport, such as Ethernet, yields false.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true

            else -> false
        }
    }
}
