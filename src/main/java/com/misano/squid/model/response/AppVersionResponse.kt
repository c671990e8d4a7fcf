/*
 * Holds the latest version string, its notes and download link, plus AppVersion records for the
 * current release and past ones.
 */
package com.misano.squid.model.response

import com.misano.squid.model.AppVersion
import java.util.ArrayList

data class AppVersionResponse(
    val latest: String,
    val notes: String,
    val downloadUrl: String,
    val currentLatest: AppVersion,
    val history: ArrayList<AppVersion>
)
