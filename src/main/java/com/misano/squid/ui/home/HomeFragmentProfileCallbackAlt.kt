/*
 * Handles a (response, error) result by passing any non-null response to
 * homeFragmentProfileUpdateAlt in a coroutine on the IO dispatcher.
 */
package com.misano.squid.ui.home

import com.misano.squid.common.Global
import com.misano.squid.model.response.UserProfileResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class HomeFragmentProfileCallbackAlt(
    val fragment: HomeFragment
) : (UserProfileResponse?, Throwable?) -> Unit {
    override fun invoke(userProfileResponse: UserProfileResponse?, t: Throwable?) {
        // A null response, with or without an error, does nothing.
        if (userProfileResponse != null) {
            Global.launch(Dispatchers.IO) {
                homeFragmentProfileUpdateAlt(fragment, userProfileResponse)
            }
        }
    }
}
