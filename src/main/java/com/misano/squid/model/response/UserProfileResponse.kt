/*
 * Plain data holder for a user profile response with account details, numeric limits and counters,
 * expiry, subscription links and labels; the only behavior is Kotlin's generated equals, copy and
 * toString.
 */
package com.misano.squid.model.response

import java.util.ArrayList

data class UserProfileResponse(
    val nickname: String,
    val account: String,
    val u: Long,
    val d: Long,
    val transfer_enable: Long,
    val speed_limit: Long,
    val credit: Int,
    val expired_at: String,
    val reset_time: Int,
    val status: Int,
    val sublink: String,
    val sub_code: String,
    val clashsub: String,
    val clash_sublink_path: String,
    val top_label: String,
    val label_list: ArrayList<String>,
    val is_sub_account: Boolean = false,
)
