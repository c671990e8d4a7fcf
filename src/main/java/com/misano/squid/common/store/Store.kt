/*
 * Turns SharedPreferences keys into delegated Long properties. Nothing is cached: each read goes
 * to the preferences, and each write is queued through apply.
 */
package com.misano.squid.common.store

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Typed properties over a key-value provider.
 */
class Store(private val provider: SharedPreferences) {
    /**
     * getValue returns defaultValue while the key is unset. A write is visible to the next read at
     * once, because apply updates the in-memory values before it writes to disk.
     */
    fun long(key: String, defaultValue: Long) = object : ReadWriteProperty<Any, Long> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Long =
            provider.getLong(key, defaultValue)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) =
            provider.edit().putLong(key, value).apply()
    }
}

/**
 * Returns the receiver unchanged, for handing to Store.
 */
fun SharedPreferences.asStoreProvider(): SharedPreferences = this
