/*
 * Forwards debug, warning and error messages, each with an optional throwable, to Android's log
 * under one fixed tag.
 */
package com.misano.squid.common.log

/**
 * The app's log, under one tag.
 */
object Log {
    private const val TAG = "MisaNo"

    fun d(message: String, throwable: Throwable? = null) = android.util.Log.d(TAG, message, throwable)

    fun w(message: String, throwable: Throwable? = null) = android.util.Log.w(TAG, message, throwable)

    fun e(message: String, throwable: Throwable? = null) = android.util.Log.e(TAG, message, throwable)
}
