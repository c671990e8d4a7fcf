package com.misano.squid.common.util

import android.content.Intent
import com.misano.squid.MainApplication
import kotlin.reflect.KClass

/**
 * The application's package name.
 */
val packageName: String
    get() = MainApplication.instance.packageName

/**
 * An explicit intent for this component class of the app.
 */
val KClass<*>.intent: Intent
    get() = Intent(MainApplication.instance, java)
