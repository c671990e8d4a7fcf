package com.misano.squid

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import com.misano.squid.common.constants.SubscriptionStore
import com.misano.squid.common.log.Log
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.networking.NetworkStatusChecker
import com.misano.squid.networking.RemoteApi
import com.misano.squid.networking.buildApiService
import com.misano.squid.networking.useEntryPoints
import com.misano.squid.remote.Remote
import com.misano.squid.util.Crypto
import java.util.concurrent.CopyOnWriteArrayList

private const val ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER"
/**
 * One comma-separated string of base URLs; splitting it on commas yields five entries.
 */
private const val DEFAULT_ENTRY_POINTS = "https://203.0.113.10,https://client-api-a.example,https://client-api-b.example,https://client-api-c.example,https://client-api-cdn.example"
private const val DEFAULT_SITE_URL = "https://cn.site.example"
private const val DEFAULT_DOCS_URL = "https://docs.site.example"
/**
 * Fallback notice JSON: a "latest" object plus a "history" array, both with content and
 * release_date.
 */
private const val DEFAULT_NOTICE_DATA =
    "{\"latest\":{\"content\":\"暂无公告\",\"release_date\":\"2019/03/13\"},\"history\":[{\"content\":\"\",\"release_date\":\"2019/03/13\"}]}"
/**
 * Fallback profile JSON with id, port and traffic counters at zero and empty subscription links.
 */
private const val DEFAULT_USER_PROFILE_DATA =
    "{\"id\":0,\"nickname\":\"\\u672a\\u77e5\",\"account\":\"\\u672a\\u77e5\",\"port\":0,\"passwd\":\"x\",\"uuid\":\"00000000-0000-0000-0000-000000000000\",\"transfer_enable\":0,\"u\":0,\"d\":0,\"t\":0,\"enable\":1,\"speed_limit\":0,\"credit\":0,\"expired_at\":\"1984-04-01\",\"ban_time\":0,\"level\":1,\"group\":null,\"last_login\":0,\"reset_time\":0,\"invite_num\":null,\"status\":1,\"sublink\":\"\",\"clashsub\":\"\",\"clash_sublink_path\":\"\",\"label_list\":[],\"top_label\":\"\"}"

private const val KEY_PREFERENCES = "squid_preferences"
private const val KEY_ENTRY_POINTS = "entrypoints" // 接入点
private const val KEY_SITE_URL = "site_url" // 主站
private const val KEY_DOCS_URL = "docs_url" // 文档
private const val KEY_FIRST_LAUNCH = "first_launch" // 是否是第一次启动
private const val KEY_NOTICE = "notice" // 公告信息
private const val KEY_TOKEN = "token" // token
private const val KEY_USER_PROFILE = "user_profile" // 用户信息

/**
 * The application: stored settings (entry points, site and docs URLs, notice, token, user
 * profile) in SharedPreferences KEY_PREFERENCES, the API client and the connection status.
 */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        connectStatus = Connect.DISCONNECTED
        // The service side has to hear the VPN service's start and stop from the beginning.
        Remote.broadcasts.register(this)
        // On the first start the service side gets the entry points it fails over to.
        if (preferences.getBoolean(KEY_FIRST_LAUNCH, true)) {
            saveEntryPoints(entryPoints)
            preferences.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply()
        }
    }

    companion object {
        lateinit var instance: MainApplication

        private val gson = Gson()

        private val preferences: SharedPreferences
            get() = instance.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE)

        var connectStatus = Connect.DISCONNECTED

        /**
         * Built on first use, so the entry points stored by then apply.
         */
        val remoteApi: RemoteApi by lazy { RemoteApi(buildApiService()) }

        fun isNetworkAvailable(context: Context): Boolean =
            NetworkStatusChecker(context.getSystemService(ConnectivityManager::class.java)).hasInternetConnection()

        /**
         * The stored token, kept encrypted; blank when there is none.
         */
        val token: String
            get() = preferences.getString(KEY_TOKEN, null)
                ?.let { runCatching { Crypto.decrypt(it, ENCRYPT_KEY) }.getOrNull() } ?: ""

        fun saveToken(token: String) =
            preferences.edit().putString(KEY_TOKEN, Crypto.encrypt(token, ENCRYPT_KEY)).apply()

        fun resetToken() = preferences.edit().remove(KEY_TOKEN).apply()

        val userProfile: String
            get() = preferences.getString(KEY_USER_PROFILE, null) ?: DEFAULT_USER_PROFILE_DATA

        fun saveUserProfile(userProfile: String) =
            preferences.edit().putString(KEY_USER_PROFILE, userProfile).apply()

        fun resetUserProfile() = preferences.edit().remove(KEY_USER_PROFILE).apply()

        fun getNotice(): String = preferences.getString(KEY_NOTICE, null) ?: DEFAULT_NOTICE_DATA

        fun saveNotice(notice: String) = preferences.edit().putString(KEY_NOTICE, notice).apply()

        val siteUrl: String
            get() = preferences.getString(KEY_SITE_URL, null) ?: DEFAULT_SITE_URL

        val docsUrl: String
            get() = preferences.getString(KEY_DOCS_URL, null) ?: DEFAULT_DOCS_URL

        val entryPoints: CopyOnWriteArrayList<String>
            get() = CopyOnWriteArrayList(
                (preferences.getString(KEY_ENTRY_POINTS, null) ?: DEFAULT_ENTRY_POINTS)
                    .split(",").map { it.trim() }.filter { it.isNotEmpty() }
            )

        /**
         * Stores the entry points for the app and for the service side's subscription failover.
         */
        fun saveEntryPoints(entryPoints: List<String>) {
            preferences.edit().putString(KEY_ENTRY_POINTS, entryPoints.joinToString(",")).apply()
            SubscriptionStore.writeEntrypoints(instance, entryPoints)
        }

        val isSubAccount: Boolean
            get() = gson.fromJson(userProfile, UserProfileResponse::class.java).is_sub_account

        val deviceID: String
            get() = Settings.Secure.getString(instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        val phoneDeviceName: String
            get() = Settings.Global.getString(instance.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL

        /**
         * Refreshes the stored entry points and site configs from the server; the launcher runs it.
         */
        fun refreshSiteConfigs() {
            remoteApi.getEntryPoints { response, e ->
                if (response != null && response.data.isNotEmpty()) {
                    // The requests' rotation saves its own list after each request, so it takes
                    // the new one too.
                    useEntryPoints(response.data)
                    saveEntryPoints(response.data)
                } else Log.w("getEntryPoints failed: ${e?.message}")
            }
            remoteApi.getSiteConfigs { response, e ->
                if (response != null) {
                    preferences.edit()
                        .putString(KEY_SITE_URL, response.data.android_site_url)
                        .putString(KEY_DOCS_URL, response.data.docs_url)
                        .apply()
                } else Log.w("getSiteConfigs failed: ${e?.message}")
            }
        }
    }
}
