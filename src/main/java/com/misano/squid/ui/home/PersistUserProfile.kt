/*
 * Serializes a user profile to JSON using the fragment's Gson and passes that string to
 * MainApplication.saveUserProfile.
 */
package com.misano.squid.ui.home

import com.misano.squid.MainApplication
import com.misano.squid.model.response.UserProfileResponse

/**
 * 保存用户个人信息
 *
 * @param userProfile
 */
internal fun persistUserProfile(fragment: HomeFragment, userProfile: UserProfileResponse) {
    MainApplication.saveUserProfile(fragment.gson.toJson(userProfile))
}
