/*
 * Pairs one Notice held as latest with a mutable ArrayList of history entries.
 */
package com.misano.squid.model.response

import com.misano.squid.model.Notice

data class NoticeResponse(
    val latest: Notice,
    val history: ArrayList<Notice>
)
