/*
 * Refreshes the home screen's mode label, node label and connect button from the core's tunnel
 * state and proxy group. The tunnel mode selects which group name is queried. The group is then
 * polled until its selected node is non-blank, and the result is posted to the views through
 * hostActivity.runOnUiThread. Each failure path (unknown mode, a group still blank after polling,
 * the 15 s timeout, any other exception) shows a toast if the fragment is still added. All of
 * these except the unknown-mode path also set MainApplication.connectStatus to DISCONNECTED and
 * re-enable the button as "连接".
 */
package com.misano.squid.ui.home

import android.widget.Toast
import com.misano.squid.Connect
import com.misano.squid.MainActivity
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.common.log.Log
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import com.misano.squid.util.withClash
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * 更新当前节点显示（带超时保护，最多等待15秒）
 */
suspend fun HomeFragment.updateCurrentNodeDisplay(hostActivity: MainActivity) {
    // Keeps a named handle so the nested lambdas address the fragment explicitly rather than
    // through this.
    val fragment = this
    try {
        // 使用 withTimeout 保护 JNI 调用，最多等待 15 秒
        withTimeout(15000) {
            withClash {
                // Only Rule and Global map to a group name; for example Rule gives "SELECT", which
                // is then passed as selectName to every queryProxyGroup call below.
                val mode = when (queryTunnelState().mode) {
                    TunnelState.Mode.Rule -> "SELECT"
                    TunnelState.Mode.Global -> "GLOBAL"
                    else -> {
                        hostActivity.runOnUiThread {
                            if (fragment.isAdded) {
                                Toast.makeText(fragment.requireContext(), "软件内部错误，请联系客服", Toast.LENGTH_SHORT).show()
                            } else {
                                Log.w("HomeFragment is not added")
                            }
                        }
                        // Leaves only the withClash block; the function then returns normally, so
                        // the connect button and connectStatus keep whatever values they already
                        // had.
                        return@withClash
                    }
                }

                // 等待代理组可用，每 300ms 重试一次
                var retryCount = 0
                val maxRetries = 33  // 33 * 300ms = 9.9 秒
                // The condition queries the core on each pass, so the loop ends as soon as now is
                // non-blank; if the group is ready at the first query, no delay happens at all.
                while(retryCount < maxRetries && queryProxyGroup(selectName = mode, proxySort = ProxySort.Default).now.isBlank()) {
                    delay(300)
                    retryCount++
                    if (retryCount % 10 == 0) {
                        Log.d("Waiting for proxy group to be available, retry: $retryCount/$maxRetries")
                    }
                }

                // Reaching 33 means the query at count 32 was blank, so the group is checked once
                // more after the final 300 ms wait.
                if (retryCount >= maxRetries && queryProxyGroup(selectName = mode, proxySort = ProxySort.Default).now.isBlank()) {
                    Log.e("Failed to get proxy group info after ${maxRetries * 300}ms timeout")
                    hostActivity.runOnUiThread {
                        if (fragment.isAdded) {
                            Toast.makeText(
                                fragment.requireContext(),
                                "连接超时，内核可能启动失败，请重试",
                                Toast.LENGTH_LONG
                            ).show()
                            // 回到断开状态
                            MainApplication.connectStatus = Connect.DISCONNECTED
                            fragment.connectBtn.text = "连接"
                            fragment.connectBtn.backgroundTintList = fragment.resources.getColorStateList(R.color.colorPrimary, null)
                            fragment.connectBtn.isEnabled = true
                            fragment.connectBtn.isClickable = true
                        }
                    }
                    return@withClash
                }

                // A further query fetches the group used for display; the blank check inside the
                // UI block still handles a value that reads blank here.
                val proxyGroup = queryProxyGroup(selectName = mode, proxySort = ProxySort.Default)

                hostActivity.runOnUiThread {
                    // The runnable may run after the fragment has been detached, and
                    // requireContext or resources would throw at that point.
                    if (!fragment.isAdded) return@runOnUiThread

                    val hasGroup = proxyGroup.now.isNotBlank()
                    // A non-blank now counts as a working connection: the node name is shown and
                    // the button turns into a red "断开".
                    if (hasGroup) {
                        when (mode) {
                            "SELECT" -> fragment.currentModeTextView.text = "当前模式：智能分流"
                            "GLOBAL" -> fragment.currentModeTextView.text = "当前模式：全局"
                            else -> fragment.currentModeTextView.text = "当前模式：未知"
                        }
                        fragment.currentNodeTextView.text = proxyGroup.now
                        // 连接成功，更新按钮为"断开"
                        fragment.connectBtn.text = "断开"
                        fragment.connectBtn.backgroundTintList = fragment.resources.getColorStateList(R.color.disconnectRed, null)
                    } else {
                        fragment.currentModeTextView.text = ""
                        fragment.currentNodeTextView.text = "未连接"
                        // 回到断开状态
                        MainApplication.connectStatus = Connect.DISCONNECTED
                        fragment.connectBtn.text = "连接"
                        fragment.connectBtn.backgroundTintList = fragment.resources.getColorStateList(R.color.colorPrimary, null)
                    }
                    // 确保按钮恢复可用状态
                    fragment.connectBtn.isEnabled = true
                    fragment.connectBtn.isClickable = true
                }
            }
        }
    } catch (e: TimeoutCancellationException) {
        Log.e("updateCurrentNodeDisplay timeout: JNI call exceeded 15 seconds", e)
        hostActivity.runOnUiThread {
            if (fragment.isAdded) {
                Toast.makeText(
                    fragment.requireContext(),
                    "连接超时，内核无响应，请重试",
                    Toast.LENGTH_LONG
                ).show()
                MainApplication.connectStatus = Connect.DISCONNECTED
                fragment.connectBtn.text = "连接"
                fragment.connectBtn.backgroundTintList = fragment.resources.getColorStateList(R.color.colorPrimary, null)
                fragment.connectBtn.isEnabled = true
                fragment.connectBtn.isClickable = true
            }
        }
    } catch (e: Exception) {
        // Any other exception thrown inside the timeout block lands here and resets the button the
        // same way as a timeout, with the exception message shown in the toast.
        Log.e("updateCurrentNodeDisplay error: ${e.message}", e)
        hostActivity.runOnUiThread {
            if (fragment.isAdded) {
                Toast.makeText(fragment.requireContext(), "更新节点信息失败: ${e.message}", Toast.LENGTH_SHORT).show()
                MainApplication.connectStatus = Connect.DISCONNECTED
                fragment.connectBtn.text = "连接"
                fragment.connectBtn.backgroundTintList = fragment.resources.getColorStateList(R.color.colorPrimary, null)
                fragment.connectBtn.isEnabled = true
                fragment.connectBtn.isClickable = true
            }
        }
    }
}
