/*
 * Pairs an IP address string with its prefix length.
 */
package com.misano.squid.service.util

internal data class IPNet(val ip: String, val prefix: Int)
