package com.misano.squid.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app-wide scope for work that must outlive the screen that starts it. A failing child does
 * not cancel the others.
 */
object Global : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.IO)
