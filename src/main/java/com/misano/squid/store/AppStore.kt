/*
 * Keeps app-level values in a private shared preferences file, exposing a delegated updatedAt
 * timestamp.
 */
package com.misano.squid.store

import android.content.Context
import com.misano.squid.common.store.Store
import com.misano.squid.common.store.asStoreProvider

class AppStore(private val context: Context) {
    private val store = Store(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).asStoreProvider())

    /**
     * Reads -1 until a timestamp is stored.
     */
    var updatedAt by store.long("updated_at", -1)

    companion object {
        private const val FILE_NAME = "app"
    }
}
