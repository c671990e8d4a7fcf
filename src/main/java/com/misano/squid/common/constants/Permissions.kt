/*
 * Builds a custom permission name by prefixing it with packageName.
 */
package com.misano.squid.common.constants

import com.misano.squid.common.util.packageName

object Permissions {
    val RECEIVE_SELF_BROADCASTS = "$packageName.permission.RECEIVE_BROADCASTS"
}
