/*
 * Four connection states: two settled ones and two in-progress transitions.
 */
package com.misano.squid

enum class Connect {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    DISCONNECTING
}
