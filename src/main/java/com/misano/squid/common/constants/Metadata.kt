/*
 * Builds a metadata key name by prefixing it with packageName.
 */
package com.misano.squid.common.constants

import com.misano.squid.common.util.packageName

object Metadata {
    val GEOIP_FILE_NAME = "$packageName.GEOIP_FILE_NAME"
}
