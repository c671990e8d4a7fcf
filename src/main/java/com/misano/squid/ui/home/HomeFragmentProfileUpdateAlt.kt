/*
 * Stores a user profile response as JSON through MainApplication, then refreshes the home screen's
 * traffic, plan, expiry, reset-day and notice views from it. The Alt profile callback calls it
 * inside an IO coroutine, so the save happens there. All view changes go through runOnUiThread and
 * are skipped once the fragment is no longer added. Used traffic is u plus d, and the notice shown
 * is read from MainApplication's stored notice JSON, not from the response.
 */
package com.misano.squid.ui.home

import android.view.View
import com.misano.squid.MainActivity
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.model.response.NoticeResponse
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.util.remainingDaysBeijing
import java.math.RoundingMode
import java.text.DecimalFormat

internal fun homeFragmentProfileUpdateAlt(
    fragment: HomeFragment,
    userProfileResponse: UserProfileResponse
) {
    MainApplication.saveUserProfile(
        fragment.gson.toJson(userProfileResponse)
    )

    // The response may arrive after the fragment has left its activity; then only the save above
    // happens.
    (fragment.activity as? MainActivity)?.runOnUiThread {
        if (!fragment.isAdded) return@runOnUiThread
        // Reaching transfer_enable exactly already counts as over quota, which hides the traffic
        // numbers, units and divider and shows the traffic refresh button.
        if (userProfileResponse.u + userProfileResponse.d >= userProfileResponse.transfer_enable) {
            fragment.usedText.text = "已超额"
            fragment.usedText.setTextColor(
                fragment.resources.getColor(
                    R.color.disabledRed,
                    null
                )
            )
            fragment.usedUnitText.visibility = View.GONE
            fragment.totalText.visibility = View.GONE
            fragment.totalUnitText.visibility = View.GONE
            fragment.trafficDivideText.visibility=View.GONE
            fragment.refreshTrafficButton.visibility=View.VISIBLE


        } else {
            // Dividing by 1024^3 turns bytes into GiB, and 0.## with HALF_UP shows up to two
            // decimals and drops trailing zeros: 1610612736 bytes gives 1.5, and 2147483648 gives
            // 2.
            val formatter = DecimalFormat("0.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }
            fragment.usedText.text = formatter.format((userProfileResponse.u + userProfileResponse.d).toDouble() / (1024.0 * 1024.0 * 1024.0))
            fragment.totalText.text = formatter.format(userProfileResponse.transfer_enable.toDouble() / (1024.0 * 1024.0 * 1024.0))
            fragment.usedText.setTextColor(
                fragment.resources.getColor(
                    R.color.colorWhiteText,
                    null
                )
            )
            // Brings back the views that a previous over-quota update may have hidden.
            fragment.usedUnitText.visibility = View.VISIBLE
            fragment.totalText.visibility = View.VISIBLE
            fragment.totalUnitText.visibility = View.VISIBLE
            fragment.trafficDivideText.visibility=View.VISIBLE
            fragment.refreshTrafficButton.visibility=View.GONE
        }

        fragment.planTextView.text = userProfileResponse.top_label

        // A count over 3650 reads as unlimited, and one under 0 reads as expired and shows the day
        // refresh button; 0 to 3650 is shown as the number.
        remainingDaysBeijing(userProfileResponse.expired_at).let {
            if ( it > 3650) {
                fragment.daysText.text="无限期"
                fragment.daysUnitText.visibility=View.GONE
            } else if (it < 0) {
                fragment.daysText.text="已过期"
                fragment.daysText.setTextColor(fragment.resources.getColor(R.color.disabledRed,null))
                fragment.daysUnitText.visibility=View.GONE
                fragment.refreshDayButton.visibility=View.VISIBLE
            } else {
                fragment.daysText.text=it.toString()
                fragment.daysText.setTextColor(fragment.resources.getColor(R.color.colorWhiteText,null))
                fragment.daysUnitText.visibility=View.VISIBLE
                fragment.refreshDayButton.visibility=View.GONE
            }
        }
        // A reset_time of 0 leaves resetDayText as it was; a value of 15 would show a monthly
        // reset on day 15.
        if (userProfileResponse.reset_time!=0) {
            fragment.resetDayText.text="每月${userProfileResponse.reset_time}日重置流量"
            fragment.resetDayText.visibility=View.VISIBLE
        }

        //辅助信息
        val notice=fragment.gson.fromJson(MainApplication.getNotice(), NoticeResponse::class.java)
        // Gson returns null for an absent notice string, so when nothing is stored or latest is
        // missing, the notice views keep their earlier text.
        if ((notice?.latest) != null) {
            fragment.noticeTitle.text = notice.latest.content
            fragment.noticeDate.text = notice.latest.release_date
        }

    }
}
