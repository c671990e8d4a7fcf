package com.misano.squid.service.util

import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.misano.squid.common.constants.Permissions
import com.misano.squid.util.clashDir
import java.io.File

/**
 * Where a profile's config is downloaded and validated before it is moved to the imported dir.
 */
fun getProcessingDir(context: Context): File = context.clashDir.resolve("processing")

/**
 * Holds one dir per imported profile, named by its uuid.
 */
fun getImportedDir(context: Context): File = context.clashDir.resolve("imported")

/**
 * Sends intent to this app only, to receivers holding the self-broadcast permission.
 */
fun Context.sendBroadcastSelf(intent: Intent) =
    sendBroadcast(intent.setPackage(packageName), Permissions.RECEIVE_SELF_BROADCASTS)

/**
 * Registers receiver for this app's own broadcasts: senders must hold the self-broadcast
 * permission, and other apps cannot reach it.
 */
fun Context.registerReceiverSelf(receiver: BroadcastReceiver, filter: IntentFilter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, Permissions.RECEIVE_SELF_BROADCASTS, null, Context.RECEIVER_NOT_EXPORTED)
    } else {
        registerReceiver(receiver, filter, Permissions.RECEIVE_SELF_BROADCASTS, null)
    }
}
