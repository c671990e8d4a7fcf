/*
 * Same wrapper, but private to this file: invoking it with a Boolean casts the receiver to
 * HomeFragment and calls updateCurrentNodeDisplay.
 */
package com.misano.squid.ui.home

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateNodeDisplayRefB(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, HomeFragment::class.java, "updateCurrentNodeDisplay", "updateCurrentNodeDisplay(Z)V", 0),
    Function1<Boolean, Any?> {
    override fun invoke(p1: Boolean) = (receiver as HomeFragment).updateCurrentNodeDisplay(p1)
}
