package com.misano.squid

import android.os.Looper
import android.widget.Toast
import backend.BackendServer
import com.google.gson.Gson
import com.misano.squid.model.payload.UserDataPayload
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.service.ProfileManager
import com.misano.squid.service.model.Profile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests: one backend stand-in on loopback for the whole run, stored as the app's entry
 * points before each test (the app's own setting), and helpers to wait for async work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend: BackendServer by lazy { BackendServer().start() }
        const val ACCOUNT = "demo@example.com"
        const val PASSWORD = "demo123"
        const val SUB_ACCOUNT = "sub@example.com"
        const val SUB_PASSWORD = "sub123"
    }

    val app: MainApplication get() = MainApplication.instance

    @Before
    fun pointAppAtBackend() {
        MainApplication.saveEntryPoints(listOf(backend.baseUrl))
    }

    /** Runs the main looper (Retrofit's callbacks, runOnUiThread) until condition holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.showedToast(text) }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Logs in through the API as the login screen does: token and profile stored. */
    fun logIn(account: String = ACCOUNT, password: String = PASSWORD): UserProfileResponse {
        var token: String? = null
        MainApplication.remoteApi.loginUser(UserDataPayload(account, password, 5, "", "", "", "")) { t, _ -> token = t }
        waitFor("token") { token != null }
        MainApplication.saveToken(token!!)
        var profile: UserProfileResponse? = null
        MainApplication.remoteApi.getUserProfile { p, _ -> profile = p }
        waitFor("profile") { profile != null }
        MainApplication.saveUserProfile(Gson().toJson(profile))
        return profile!!
    }

    /** The subscription profile that login makes: created, downloaded and active. */
    fun importProfile(profile: UserProfileResponse): Profile = runBlocking {
        val url = "${backend.baseUrl}/api/client/v1/s/${profile.sub_code}"
        val uuid = ProfileManager.create(Profile.Type.Url, "MisaNo", url)
        ProfileManager.commit(uuid)
        ProfileManager.setActive(ProfileManager.queryByUUID(uuid)!!)
        ProfileManager.queryActive()!!
    }
}
