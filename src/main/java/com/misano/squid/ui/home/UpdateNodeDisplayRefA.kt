/*
 * Wraps a HomeFragment as a one-argument function: invoking it with a Boolean calls that
 * fragment's updateCurrentNodeDisplay with the same flag.
 */
package com.misano.squid.ui.home

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateNodeDisplayRefA(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, HomeFragment::class.java, "updateCurrentNodeDisplay", "updateCurrentNodeDisplay(Z)V", 0),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) = (receiver as HomeFragment).updateCurrentNodeDisplay(p1)
}
