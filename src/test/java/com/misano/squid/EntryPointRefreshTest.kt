package com.misano.squid

import android.widget.EditText
import com.misano.squid.common.constants.SubscriptionStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J2: opening the launcher refreshes the stored entry points and site configs, past dead ones, so
 * the first login goes through; login stores the sublink for the service side. remoteApi is built
 * once per sandbox, so this class asks for its own sandbox (an instrumentation setting no other
 * class has).
 */
@Config(instrumentedPackages = ["com.misano.squid.j2sandbox"])
class EntryPointRefreshTest : AppTest() {
    @Test
    fun launcherRefreshesEntryPointsAndSiteConfigsAndTheFirstLoginGoesThrough() {
        MainApplication.saveEntryPoints(listOf("http://127.0.0.1:1", closedEntryPoint(), backend.baseUrl))
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor("refresh") { MainApplication.siteUrl == backend.baseUrl && MainApplication.entryPoints == listOf(backend.baseUrl) }
        assertEquals("${backend.baseUrl}/docs", MainApplication.docsUrl)

        activity.findViewById<EditText>(R.id.account_input).setText(ACCOUNT)
        activity.findViewById<EditText>(R.id.password_input).setText(PASSWORD)
        activity.loginBtn.performClick()
        waitFor("main screen") { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertEquals(backend.baseUrl, MainApplication.entryPoints.first())
        assertEquals(listOf(backend.baseUrl), SubscriptionStore.readEntrypoints(app))
        assertEquals("${backend.baseUrl}/api/client/v1/s/demosub01", SubscriptionStore.readSubLink(app))
    }
}
