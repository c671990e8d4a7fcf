/*
 * Runs the main screen: a navigation drawer whose items open the site, store, chat, invoices or
 * feedback, refresh or delete proxy profiles through the remote service, or log out, plus the
 * connect and disconnect flow for the Clash VPN service. onConnectClick sets the shared
 * MainApplication.connectStatus to CONNECTING, then runs startClash on an IO coroutine with a
 * 35-second watchdog beside it. Both of them update the connect button inside HomeFragment on the
 * UI thread. startClash makes an imported profile active and starts the service; when a VPN
 * permission intent comes back, it suspends in startActivityForResult until the user answers.
 * onResume asks the server for a newer app version once per activity instance.
 */
package com.misano.squid

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.misano.squid.common.Global
import com.misano.squid.common.log.Log
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.remote.Remote
import com.misano.squid.ui.home.HomeFragment
import com.misano.squid.util.ActivityResultLifecycle
import com.misano.squid.util.startClashService
import com.misano.squid.util.stopClashService
import com.misano.squid.util.withProfile
import im.crisp.client.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 主页面
 */
class MainActivity : AppCompatActivity() {

    // 彩蛋
    private var couponEgg: Int = 0

    /**
     * Parses the stored user profile JSON for the drawer header in onCreate.
     */
    private val gson = Gson()

    /**
     * Gives each startActivityForResult call its own registry key, so repeated requests don't
     * reuse one: getAndIncrement yields "0", "1", "2" and so on.
     */
    private val nextRequestKey = AtomicInteger(0)

    private val clashRunning: Boolean
        get() = Remote.broadcasts.clashRunning

    // drawer layout
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mNavigationView: NavigationView
    private lateinit var drawerHeader: View
    private lateinit var planTextView: TextView
    private lateinit var emailTextView: TextView

    /**
     * Refreshes site configs and sends a user without a token to LoginActivity. It then builds the
     * drawer and fills its header from the saved profile, and logs the elapsed milliseconds as
     * cost.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val startTime = System.currentTimeMillis()
        MainApplication.refreshSiteConfigs()

        // A blank token (empty or whitespace only) counts as signed out.
        if (MainApplication.token.isBlank()) {
            Log.d("no token, go to LoginActivity")
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

        setContentView(R.layout.activity_main)

        mDrawerLayout = findViewById(R.id.drawer_layout)
        mNavigationView = findViewById(R.id.nav_view)

        // Every branch ends by returning true, so the tap is consumed. The drawer then closes for
        // every item except like_app.
        mNavigationView.setNavigationItemSelectedListener {
            if (it.itemId == R.id.dashboard) {
                // Sub-accounts get a toast instead of the dashboard. The same check guards renew,
                // invoices and feedback, while chat, node refresh, like and logout stay open to
                // them.
                if (MainApplication.isSubAccount) {
                    Toast.makeText(this, getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(MainApplication.siteUrl)
                    startActivity(intent)
                }
            } else if (it.itemId == R.id.renew_website) {
                if (MainApplication.isSubAccount) {
                    Toast.makeText(this, getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                } else {
                    val intent = StoreActivity.getIntent(this)
                    startActivity(intent)
                }
            } else if (it.itemId == R.id.customer_service) {
                val intent = Intent(this, ChatActivity::class.java)
                startActivity(intent)
            } else if (it.itemId == R.id.refresh_node) {
                // Runs on an IO coroutine because the remote profile calls block. Every toast is
                // posted back through runOnUiThread.
                Global.launch(Dispatchers.IO) {
                    runOnUiThread {
                        Toast.makeText(this@MainActivity, "正在更新节点...", Toast.LENGTH_LONG).show()
                    }
                    try {
                        val serviceClient = Remote.service.remote.get()
                        // Only the active profile is updated. With no active profile the update is
                        // skipped, but the completion toast still shows.
                        val active = serviceClient.profile().queryActive()

                        if (active != null) {
                            serviceClient.profile().update(active.uuid)
                        }

                        runOnUiThread {
                            Toast.makeText(this@MainActivity, "节点更新完成", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Any exception from getting the service or updating the profile lands
                        // here; its message is logged and shown in a long toast.
                        Log.e("Manual refresh failed: ${e.message}")
                        runOnUiThread {
                            Toast.makeText(this@MainActivity, "节点更新失败: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } else if (it.itemId == R.id.invoiceList) {
                if (MainApplication.isSubAccount) {
                    Toast.makeText(this, getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                } else {
                    // 发票
                    val intent = InvoiceActivity.getIntent(this)
                    startActivity(intent)
                }
            } else if (it.itemId == R.id.like_app) {
                // The counter lives as long as the activity. Taps 4 and 7 show hints; tap 10 shows
                // the dialog, copies the code and resets the counter to 0, so the cycle can start
                // over.
                couponEgg += 1
                if (couponEgg == 4) {
                    Toast.makeText(this, "(>_<)", Toast.LENGTH_SHORT).show()
                }
                if (couponEgg == 7) {
                    Toast.makeText(this, "再点3次试试？", Toast.LENGTH_SHORT).show()
                }

                if (couponEgg >= 10) {
                    val dialogBuilder = AlertDialog.Builder(this)
                    dialogBuilder.setMessage("恭喜你获得一张优惠券，VYW9EUB，已经复制到剪贴板~")
                    dialogBuilder.show()

                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    // The first argument is only the clip's label; the copied text is the same
                    // code shown in the dialog.
                    val data = ClipData.newPlainText("misano_coupon_egg", "VYW9EUB")
                    clipboard.setPrimaryClip(data)
                    couponEgg = 0
                }
            } else if (it.itemId == R.id.feedback) {
                if (MainApplication.isSubAccount) {
                    Toast.makeText(this, getString(R.string.sub_account_restricted), Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://jinshuju.net/f/XcMxNQ")
                    startActivity(intent)
                }
            } else if (it.itemId == R.id.logout) {
                // The server logout only reports back through the callback, where an error is
                // logged. Local sign-out below goes ahead without waiting for it.
                MainApplication.remoteApi.logoutUser { throwable ->
                    throwable?.run {
                        Log.e("remoteApi.logoutUser error: ${this.message}")
                    }
                }
                stopClashService()
                // The VPN is stopped first. After a 1.5 s sleep on an IO thread, every stored
                // profile is deleted, so the next login starts with none.
                Global.launch(Dispatchers.IO) {
                    SystemClock.sleep(1500)
                    val s = Remote.service.remote.get()
                    s.profile().queryAll().forEach { p ->
                        s.profile().delete(p.uuid)
                    }
                }

                // Token and profile are cleared right away, before the profile deletion above has
                // run.
                MainApplication.resetToken()
                MainApplication.resetUserProfile()

                // 回到登录页面
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)

                finish()
            }

            // 默认关闭菜单，但是别关闭点赞我们
            if (!(it.itemId == R.id.like_app)) {
                mDrawerLayout.closeDrawers()
            }
            true
        }

        // The header is inflated in code, so its text views are looked up inside drawerHeader and
        // not in the activity's layout.
        drawerHeader = mNavigationView.inflateHeaderView(R.layout.nav_header_main)
        planTextView = drawerHeader.findViewById(R.id.plan_text)
        emailTextView = drawerHeader.findViewById(R.id.email_text)

        // userProfile holds JSON. Its top_label fills the plan line and its nickname fills the
        // email line.
        val up = gson.fromJson(MainApplication.userProfile, UserProfileResponse::class.java)
        planTextView.text = up.top_label
        emailTextView.text = up.nickname

        val endTime = System.currentTimeMillis()
        Log.d("MainActivity onCreate done, cost: ${endTime - startTime}ms")
    }

    /**
     * Two coroutines race. startClash reports through its callback, which cancels the watchdog. If
     * no result has come within 35 s and the status is still CONNECTING, the watchdog resets the
     * status to DISCONNECTED and restores the button.
     */
    fun onConnectClick() {
        Log.d("onConnectClick triggered")

        // Set status to CONNECTING immediately
        MainApplication.connectStatus = Connect.CONNECTING

        // Declared outside both coroutines so the startClash callback can cancel the watchdog job.
        var watchdog: Job? = null

        Global.launch(Dispatchers.IO) {
            startClash { success ->
                // Cancel watchdog since startClash completed
                watchdog?.cancel()

                // On success the button becomes a red disconnect button; on failure it goes back
                // to the primary-colored connect button. Either way it is enabled and clickable
                // again.
                if (success) {
                    MainApplication.connectStatus = Connect.CONNECTED
                    Log.d("Connection successful, status set to CONNECTED")
                    runOnUiThread {
                        val connectButton = findConnectButton()
                        connectButton?.let {
                            it.text = "断开"
                            it.isEnabled = true
                            it.isClickable = true
                        it.setBackgroundTintList(resources.getColorStateList(R.color.disconnectRed, null))
                        }
                    }
                } else {
                    MainApplication.connectStatus = Connect.DISCONNECTED
                    Log.d("Connection failed, status set to DISCONNECTED")
                    runOnUiThread {
                        val connectButton = findConnectButton()
                        connectButton?.let {
                            it.text = "连接"
                            it.isEnabled = true
                            it.isClickable = true
                            it.setBackgroundTintList(resources.getColorStateList(R.color.colorPrimary, null))
                        }
                    }
                }
            }
        }

        // Watchdog: force reset if startClash never completes (e.g. IPC hang)
        watchdog = Global.launch(Dispatchers.IO) {
            delay(35_000) // slightly longer than startClash's 30s timeout
            // This check keeps the watchdog from overriding a result that already arrived: a
            // status of CONNECTED or DISCONNECTED at 35 s is left alone.
            if (MainApplication.connectStatus == Connect.CONNECTING) {
                Log.e("Connection watchdog triggered: still CONNECTING after 35s, force resetting")
                MainApplication.connectStatus = Connect.DISCONNECTED
                runOnUiThread {
                    Toast.makeText(this@MainActivity, "连接超时，请重试", Toast.LENGTH_LONG).show()
                    val connectButton = findConnectButton()
                    connectButton?.let {
                        it.text = "连接"
                        it.isEnabled = true
                        it.isClickable = true
                        it.setBackgroundTintList(resources.getColorStateList(R.color.colorPrimary, null))
                    }
                }
            }
        }
    }

    /**
     * Reaches the button through the primaryNavigationFragment of nav_host_fragment. It returns
     * null when the current destination is not HomeFragment or has no view; every caller then
     * skips the button update.
     */
    internal fun findConnectButton(): MaterialButton? {
        // Find the connect button by traversing the fragment hierarchy
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val homeFragment = navHost?.let { host ->
            val childFragments = host.childFragmentManager
            childFragments.primaryNavigationFragment
        }

        return if (homeFragment is HomeFragment) {
            homeFragment.view?.findViewById<MaterialButton>(R.id.connect)
        } else {
            null
        }
    }

    fun onDisconnectClick(cb: (Boolean) -> Unit) {
        Log.d("onDisconnectClick triggered")

        // The status becomes DISCONNECTED only after the stop call returns on the IO thread; then cb
        // gets false on the UI thread.
        Global.launch(Dispatchers.IO) {
            this@MainActivity.stopClashService()
            MainApplication.connectStatus = Connect.DISCONNECTED
            runOnUiThread { cb(false) }
        }
    }

    /**
     * Turns the callback-based Activity Result API into a suspend call. On Main it registers a
     * launcher under a fresh key, launches the input, and resumes with whatever the contract's
     * callback delivers.
     */
    private suspend fun <I, O> startActivityForResult(
        contract: ActivityResultContract<I, O>,
        input: I
    ): O = withContext(Dispatchers.Main) {
        val key = nextRequestKey.getAndIncrement().toString()

        // The registration is tied to the lifecycle that ActivityResultLifecycle provides. start()
        // is called after register and before launch.
        ActivityResultLifecycle().use { lifecycle, start ->
            suspendCoroutine { continuation ->
                val launcher = activityResultRegistry.register(key, lifecycle, contract) {
                    continuation.resume(it)
                }
                start()
                launcher.launch(input)
            }
        }
    }

    /**
     * Makes sure an imported profile is active, then starts the service. The callback gets true
     * once the service is started, and false on no usable profile, denied permission, any
     * exception or timeout. The 30 s timeout also covers the time the permission screen stays
     * open.
     */
    private suspend fun startClash(callback: (Boolean) -> Unit) {
        try {
            withTimeout(30_000) {
                // If the active profile is missing or not imported, the first stored profile is
                // made active.
                var active = withProfile { it.queryActive() }
                if (active == null || !active.imported) {
                    val all = withProfile { it.queryAll() }
                    if (all.isNotEmpty()) {
                        withProfile { it.setActive(all.first()) }
                    }
                }
                // Queried again to confirm the switch. If there is still no imported active
                // profile, the user is told to log in again and the callback gets false.
                active = withProfile { it.queryActive() }
                if (active == null || !active.imported) {
                    val all = withProfile { it.queryAll() }
                    if (all.isNotEmpty()) {
                        withProfile { it.setActive(all.first()) }
                    }

                    runOnUiThread {
                        Toast.makeText(
                            this@MainActivity,
                            "没有可用节点配置，请尝试重新登录",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    Log.e("startClash failed: No valid profile available")
                    callback(false)
                    return@withTimeout
                }

                // 尝试启动VPN服务，增加异常保护
                try {
                    // As the comments below state, a null result means VPN permission is already
                    // held and the service started. An Intent means the system must ask the user
                    // first.
                    val intent = this@MainActivity.startClashService()
                    if (null == intent) {
                        // VPN权限已授予，服务已启动
                        Log.d("VPN service started successfully")
                        callback(true)
                    } else {
                        // 需要用户授予VPN权限
                        Log.d("VPN permission required, requesting user authorization")
                        // Suspends until the permission screen returns a result.
                        val result = startActivityForResult(
                            ActivityResultContracts.StartActivityForResult(),
                            intent
                        )

                        if (result.resultCode == RESULT_OK) {
                            Log.d("VPN permission granted, starting service")
                            // Called again now that permission is granted; its return value is not
                            // checked this time.
                            this@MainActivity.startClashService()
                            callback(true)
                        } else {
                            Log.w("VPN permission denied by user, resultCode: ${result.resultCode}")
                            runOnUiThread {
                                Toast.makeText(this@MainActivity, "需要VPN权限才能连接", Toast.LENGTH_SHORT).show()
                            }
                            callback(false)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while starting the service or asking for permission ends here,
                    // and the callback gets false.
                    Log.e("startClash exception: ${e.message}", e)
                    runOnUiThread {
                        Toast.makeText(
                            this@MainActivity, 
                            "无法启动VPN，请尝试重启手机、重装App或联系客服", 
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    callback(false)
                }
            }
        } catch (e: TimeoutCancellationException) {
            // withTimeout throws TimeoutCancellationException, which is caught here so the
            // callback still gets false.
            Log.e("startClash timeout: IPC calls exceeded 30 seconds")
            runOnUiThread {
                Toast.makeText(
                    this@MainActivity,
                    "连接超时，内核初始化失败，请重试",
                    Toast.LENGTH_LONG
                ).show()
            }
            callback(false)
        }
    }

    /**
     * The flag belongs to this instance, so a recreated activity checks again. It is set once the
     * request is sent, whatever its outcome.
     */
    private var haveCheckUpdate = false
    override fun onResume() {
        super.onResume()
        if (!haveCheckUpdate) {
            checkForUpdate()
            haveCheckUpdate = true
        }
    }

    // 检查服务器是否有新版本
    private fun checkForUpdate() {
        // On an error its message is shown; a null version is only logged. Otherwise a dialog
        // appears only when the server version is newer than the version name built into the code.
        MainApplication.remoteApi.getAppVersion { v, e ->
            if (e != null) {
                runOnUiThread {
                    Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
                }
                return@getAppVersion
            }

            if (v == null) {
                Log.d("getAppVersion onAppVersionReceived is null")
                return@getAppVersion
            }

            val currentVersionName = "1.5.1"
            val latestVersionName = v.version
            if (versionNameCompare(currentVersionName, latestVersionName)) {

                runOnUiThread {
                    // The callback can arrive after the activity has begun finishing; no dialog is
                    // built then.
                    if (isFinishing) return@runOnUiThread
                    val dialogBuilder = AlertDialog.Builder(this)
                    dialogBuilder.setTitle("发现新版本: $latestVersionName, 当前版本: $currentVersionName")
                    dialogBuilder.setMessage(v.note)
                    dialogBuilder.setPositiveButton("更新") { _, _ ->
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(v.download_url)
                        startActivity(intent)
                    }
                    // The handler is empty, so cancel only dismisses the dialog.
                    dialogBuilder.setNegativeButton("取消") { dialog, id ->
                    }

                    dialogBuilder.show()
                }
            }
        }
    }

    // 按 "." 分段比较版本名称，v2 比 v1 新时返回 true
    private fun versionNameCompare(v1: String, v2: String): Boolean {
        // Segments are compared as integers, and a missing or non-numeric segment counts as 0. For
        // example, 1.5.1 against 1.5.10 gives 10 > 1 at index 2, so true. 1.5 against 1.5.0 is
        // equal throughout, so false. 1.6 against 1.5.9 gives false at index 1.
        val v1p = v1.split(".")
        val v2p = v2.split(".")
        val size = maxOf(v1p.size, v2p.size)
        for (i in 0 until size) {
            val x1 = v1p.getOrNull(i)?.toIntOrNull() ?: 0
            val x2 = v2p.getOrNull(i)?.toIntOrNull() ?: 0
            if (x2 > x1)
                return true
            else if (x2 < x1)
                return false
        }
        return false
    }

    companion object {
        /**
         * Returns a plain explicit intent with no extras or flags.
         */
        fun getIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            return intent
        }
    }

}
