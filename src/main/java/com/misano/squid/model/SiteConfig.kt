/*
 * Read-only holder of three URL strings, for docs, desktop and Android sites.
 */
package com.misano.squid.model

class SiteConfig(
    val docs_url: String,
    val desktop_site_url: String,
    val android_site_url: String
)
