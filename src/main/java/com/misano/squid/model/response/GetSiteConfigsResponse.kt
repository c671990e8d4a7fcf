/*
 * Pairs a result code and success flag with a single SiteConfig value.
 */
package com.misano.squid.model.response

import com.misano.squid.model.SiteConfig

data class GetSiteConfigsResponse(val code: Int, val success: Boolean, val data: SiteConfig)
