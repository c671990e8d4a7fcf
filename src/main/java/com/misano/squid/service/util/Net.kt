package com.misano.squid.service.util

/**
 * Splits an "ip/prefix" string into its address and prefix length.
 */
internal fun parseCIDR(cidr: String): IPNet {
    // limit = 2 leaves later slashes in the prefix, so "a/b/c" fails in toInt.
    val (ip, prefix) = cidr.split("/", limit = 2).takeIf { it.size == 2 } ?: throw IllegalArgumentException("Invalid address")
    // Throws NumberFormatException for a non-numeric prefix; the range is not checked.
    return IPNet(ip = ip, prefix = prefix.toInt())
}
