/*
 * Reads the tunnel mode from the Clash manager, maps Rule to group "SELECT" and Global to
 * "GLOBAL", and shows that group's current node and a mode label on the fragment. Other modes
 * raise an error toast, or only log if the fragment is detached, and then return. Queries run on
 * the calling thread; only view changes are posted to the UI thread.
 */
package com.misano.squid.ui.home

import android.widget.Toast
import com.misano.squid.MainActivity
import com.misano.squid.common.log.Log
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import com.misano.squid.service.remote.IClashManager

internal fun updateModeDisplay(manager: IClashManager, fragment: HomeFragment, activity: MainActivity) {
    val targetMode = when (manager.queryTunnelState().mode) {
        TunnelState.Mode.Rule -> "SELECT"
        TunnelState.Mode.Global -> "GLOBAL"
        else -> {
            if (fragment.isAdded) {
                activity.runOnUiThread {
                    Toast.makeText(fragment.requireContext(), "软件内部错误，请联系客服", Toast.LENGTH_SHORT).show()
                }
            } else {
                Log.w("HomeFragment is not added")
            }
            return
        }
    }

    val current = manager.queryProxyGroup(targetMode, ProxySort.Default)
    activity.runOnUiThread {
        // A blank selection means no node is active, so the mode label is cleared and the node
        // text shows "未连接".
        if (current.now.isNotBlank()) {
            when (targetMode) {
                "SELECT" -> fragment.currentModeTextView.text = "当前模式：智能分流"
                "GLOBAL" -> fragment.currentModeTextView.text = "当前模式：全局"
                else -> fragment.currentModeTextView.text = "当前模式：未知"
            }
            fragment.currentNodeTextView.text = current.now
        } else {
            fragment.currentModeTextView.text = ""
            fragment.currentNodeTextView.text = "未连接"
        }
    }
}
