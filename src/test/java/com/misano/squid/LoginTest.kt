/*
 * Tests the login screen. A successful login must store a token, import the active node profile
 * and open the main screen. Blank or wrong credentials must keep the user on the screen. A failed
 * node download must roll the login back, and the forgot-password and register buttons must open
 * pages on the site.
 */
package com.misano.squid

import android.content.Intent
import android.widget.EditText
import com.misano.squid.service.ProfileManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    /**
     * Fills both fields and taps login, then returns the activity so callers can wait on its
     * toasts or started activities.
     */
    private fun loginWith(account: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.account_input).setText(account)
        activity.findViewById<EditText>(R.id.password_input).setText(password)
        activity.loginBtn.performClick()
        return activity
    }

    @Test
    fun loginDownloadsTheNodeProfileAndOpensHome() {
        val activity = loginWith(ACCOUNT, PASSWORD)
        // A successful login is judged by MainActivity being the next started activity, compared
        // by class name.
        waitFor("main screen") { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val profile = runBlocking { ProfileManager.queryActive() }!!
        assertEquals("MisaNo", profile.name)
        assertTrue(profile.imported)
        // The profile's source must be the subscription URL built from the backend base URL and
        // the account's sub code.
        assertEquals("${backend.baseUrl}/api/client/v1/s/demosub01", profile.source)
        assertTrue(MainApplication.token.isNotBlank())
        waitForToast("登录成功")
    }

    @Test
    fun blankFieldsAndAWrongPasswordKeepTheUserOnTheLoginScreen() {
        // A password of a single space counts as blank, so the toast is there at once, with no
        // wait.
        loginWith(ACCOUNT, " ")
        assertEquals("用户名或密码不能为空", lastToast())
        val activity = loginWith(ACCOUNT, "wrong")
        waitForToast("账号或密码错误")
        // After a failed login the button must be back to its initial text and enabled, with no
        // token stored.
        assertEquals("登录", activity.loginBtn.text)
        assertTrue(activity.loginBtn.isEnabled)
        assertTrue(MainApplication.token.isBlank())
    }

    @Test
    fun aFailedNodeDownloadUndoesTheLogin() {
        val profile = logIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val unknown = "${backend.baseUrl}/api/client/v1/s/unknown"
        // Calls onGetUserProfileSuccess directly with a sub code the backend does not know. The
        // download then fails after logIn has already saved a token, and the test expects that
        // token to be cleared.
        runBlocking { activity.onGetUserProfileSuccess(profile.copy(sub_code = "unknown", sublink = unknown)) }
        waitForToast("节点配置下载失败")
        assertTrue(MainApplication.token.isBlank())
        // none also holds when no profiles are left at all; the check only requires that no
        // imported profile remains.
        assertTrue(runBlocking { ProfileManager.queryAll() }.none { it.imported })
    }

    @Test
    fun forgotPasswordAndRegisterOpenTheSite() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.forgot_btn).performClick()
        assertEquals("${MainApplication.siteUrl}/resetPassword", shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<android.view.View>(R.id.register_btn).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${MainApplication.siteUrl}/register", intent.dataString)
    }
}
