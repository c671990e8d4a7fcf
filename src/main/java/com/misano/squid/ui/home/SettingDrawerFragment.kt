/*
 * Shows a bottom-sheet settings drawer and wires each of its rows to an action when the view is
 * created. The cached user profile JSON is parsed once, and the click listeners share that parsed
 * object: sub-accounts get a toast instead of the account, invoice or feedback pages. Node refresh
 * and the profile cleanup after logout run on Global coroutines on the IO dispatcher against the
 * profile store reached through Remote. UI feedback from those coroutines is posted back to the
 * activity's UI thread, and only while the fragment is still added. The tap counter for the like
 * row lives on the fragment instance, so it survives across taps but not across new instances.
 */
package com.misano.squid.ui.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.misano.squid.InvoiceActivity
import com.misano.squid.LoginActivity
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.common.Global
import com.misano.squid.common.log.Log
import com.misano.squid.common.util.packageName
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.remote.Remote
import com.misano.squid.util.stopClashService

import im.crisp.client.ChatActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingDrawerFragment : BottomSheetDialogFragment() {
    /**
     * Counts taps on the like row. At 4 and 7 it shows a toast. At 10 or more it shows the coupon
     * dialog, copies the code and resets to 0. If the fragment is detached at tap 10, the counter
     * is not reset, so the next added tap (11) still passes the check.
     */
    private var couponEgg = 0

    /**
     * Used only to turn MainApplication.userProfile into a UserProfileResponse in onCreateView.
     */
    private val gson: Gson = Gson()


    /**
     * Assigned in onCreateView; reading any of these before it has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var usernameTextView: TextView
    lateinit var accountBtn: LinearLayout
    lateinit var refreshNodeBtn: LinearLayout
    lateinit var invoiceListBtn: LinearLayout
    lateinit var customerServiceBtn: LinearLayout
    lateinit var feedbackBtn: LinearLayout
    lateinit var likeAppBtn: LinearLayout
    lateinit var aboutBtn: LinearLayout
    lateinit var logoutBtn: LinearLayout
    lateinit var batteryBtn: LinearLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_setting_drawer, container, false)
        usernameTextView = view.findViewById(R.id.setting_username)
        accountBtn = view.findViewById(R.id.setting_account)
        refreshNodeBtn = view.findViewById(R.id.setting_refresh_node)
        invoiceListBtn = view.findViewById(R.id.setting_invoice_list)
        customerServiceBtn = view.findViewById(R.id.setting_customer_service)
        feedbackBtn = view.findViewById(R.id.setting_feedback)
        likeAppBtn = view.findViewById(R.id.setting_like_app)
        logoutBtn = view.findViewById(R.id.setting_logout)
        aboutBtn = view.findViewById(R.id.setting_about)
        batteryBtn = view.findViewById(R.id.setting_battery)

        // Parsed once per view creation and captured by the listeners below, so a profile change
        // is only picked up when the view is inflated again.
        val userProfile = gson.fromJson(MainApplication.userProfile, UserProfileResponse::class.java)
        usernameTextView.text = userProfile.nickname

        accountBtn.setOnClickListener {
            // Returns before dismiss(), so a restricted sub-account keeps the drawer open.
            if(userProfile.is_sub_account){
                Toast.makeText(requireContext(), getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MainApplication.siteUrl)))
            dismiss()
        }

        // The update talks to the remote profile service off the main thread, so Toasts have to be
        // posted back with runOnUiThread.
        refreshNodeBtn.setOnClickListener {
            // 要在IO线程中执行
            Global.launch(Dispatchers.IO) {
                // requireActivity() throws IllegalStateException once the fragment is detached, so
                // each UI post is guarded by isAdded.
                if (isAdded) {
                    requireActivity().runOnUiThread {
                        Toast.makeText(requireContext(), "正在更新节点...", Toast.LENGTH_LONG).show()
                    }
                }

                try {  
                    // 获取当前激活的配置文件
                    val service = Remote.service.remote.get()
                    // When nothing is active, no update runs, yet the completion toast below is
                    // still shown.
                    val activeProfile = service.profile().queryActive()
                    
                    // 如果没有激活的配置，就不需要更新
                    if (activeProfile != null) {
                        // 更新订阅
                        service.profile().update(activeProfile.uuid)
                    }
                    
                    // 更新完成
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            Toast.makeText(requireContext(), "节点更新完成", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            Toast.makeText(requireContext(), "节点更新失败: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }

        invoiceListBtn.setOnClickListener {
            if(userProfile.is_sub_account){
                Toast.makeText(requireContext(), getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // startActivity on a detached fragment would throw, so the detached case only logs a
            // warning.
            if (isAdded) {
                startActivity(InvoiceActivity.getIntent(requireContext()))
            } else {
                Log.w("SettingDrawerFragment is not added")
            }
            dismiss()
        }

        customerServiceBtn.setOnClickListener {
            // Opens the chat screen without dismissing the drawer, unlike the other navigation
            // rows.
            startActivity(Intent(context, ChatActivity::class.java))
        }

        feedbackBtn.setOnClickListener {
            if(userProfile.is_sub_account){
                Toast.makeText(requireContext(), getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Opens the feedback form in an external viewer and then closes the drawer.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://jinshuju.net/f/XcMxNQ")))
            dismiss()
        }

        likeAppBtn.setOnClickListener {
            couponEgg += 1
            if (couponEgg == 4) {
                if (isAdded) {
                    Toast.makeText(requireContext(), "(>_<)", Toast.LENGTH_SHORT).show()
                } else {
                    Log.w("SettingDrawerFragment is not added")
                }
            }
            if (couponEgg == 7) {
                if (isAdded) {
                    Toast.makeText(requireContext(), "再点3次试试？", Toast.LENGTH_SHORT).show()
                } else {
                    Log.w("SettingDrawerFragment is not added")
                }
            }
            // Uses >= rather than ==, so a tenth tap that arrives while detached does not skip the
            // reward permanently.
            if (couponEgg >= 10) {
                if (isAdded) {
                    val dialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                    dialog.setMessage("恭喜你获得一张优惠券，VYW9EUB，已经复制到剪贴板~")
                    dialog.show()

                    val clipboard =
                        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("misano_coupon_egg", "VYW9EUB")
                    clipboard.setPrimaryClip(clip)

                    // Resetting here starts the 4/7/10 sequence over.
                    couponEgg = 0
                } else {
                    Log.w("SettingDrawerFragment is not added")
                }
            }
        }

        logoutBtn.setOnClickListener {
            if (isAdded) {
                val dialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                dialog.setMessage("确定要退出登录吗？")
                // Confirmation runs the steps in order: server logout, stop the service, schedule
                // profile deletion, clear local credentials, open login, and close this screen.
                dialog.setPositiveButton("确定") { _, _ ->
                    MainApplication.remoteApi.logoutUser { error ->
                        if (error != null) {
                            Log.e("remoteApi.logoutUser error: ${error.message}")
                        }
                    }
                    requireContext().stopClashService()
                    // Runs on Global rather than a fragment scope, so deletion still happens after
                    // the activity below is finished. The 1500 ms delay means it starts about 1.5
                    // s after the stop request.
                    Global.launch(Dispatchers.IO) {
                        delay(1500)
                        val service = Remote.service.remote.get()
                        // Deletes every stored profile by uuid, so the next login starts with an
                        // empty list.
                        service.profile().queryAll().forEach {
                            service.profile().delete(it.uuid)
                        }
                    }
                    MainApplication.resetToken()
                    MainApplication.resetUserProfile()
                    startActivity(Intent(context, LoginActivity::class.java))
                    dismiss()
                    // Finishing the host activity keeps back navigation from returning to the
                    // logged-out home screen.
                    requireActivity().finish()
                }
                // The empty handler just closes the dialog.
                dialog.setNegativeButton("取消") { _, _ -> }
                dialog.show()
            } else {
                Log.w("SettingDrawerFragment is not added")
            }
        }

        aboutBtn.setOnClickListener {
            // The dialog is built from requireContext(), which throws when detached, hence the
            // guard.
            if (isAdded) {
                val dialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                dialog.setTitle("MisaNoApp")
                dialog.setMessage("当前版本：1.5.1\n联系邮箱：support@mail.example")
                dialog.show()
            } else {
                Log.w("SettingDrawerFragment is not added")
            }
            dismiss()
        }

        batteryBtn.setOnClickListener {
            if (isAdded) {
                val powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
                // Uses the packageName extension imported from the util package. When the app is
                // already exempt, only a toast is shown.
                val ignoring = powerManager.isIgnoringBatteryOptimizations(packageName)
                if (ignoring) {
                    // ignoring the optimization.
                    Toast.makeText(requireContext(),"已经忽略电池优化", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(),"请在弹出的页面中选择“允许”，否则会影响后台运行", Toast.LENGTH_LONG).show()
                    // The package URI points the system dialog at this app, so the user approves
                    // the exemption for it directly.
                    val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent.data = Uri.parse("package:${packageName}")
                    startActivity(intent)
                }
            } else {
                Log.w("SettingDrawerFragment is not added")
            }
        }

        // The root view carries all the listeners set above.
        return view
    }
}
