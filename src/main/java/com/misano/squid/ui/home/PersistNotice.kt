/*
 * Serializes a notice to JSON with the fragment's Gson and passes the string to
 * MainApplication.saveNotice.
 */
package com.misano.squid.ui.home

import com.misano.squid.MainApplication
import com.misano.squid.model.response.NoticeResponse

/**
 * 保存公告信息
 *
 * @param notice
 */
internal fun persistNotice(fragment: HomeFragment, notice: NoticeResponse) {
    MainApplication.saveNotice(fragment.gson.toJson(notice))
}
