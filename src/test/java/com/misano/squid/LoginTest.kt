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
        waitFor("main screen") { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val profile = runBlocking { ProfileManager.queryActive() }!!
        assertEquals("MisaNo", profile.name)
        assertTrue(profile.imported)
        assertEquals("${backend.baseUrl}/api/client/v1/s/demosub01", profile.source)
        assertTrue(MainApplication.token.isNotBlank())
        waitForToast("登录成功")
    }
}
