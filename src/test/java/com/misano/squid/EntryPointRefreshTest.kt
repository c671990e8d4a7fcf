package com.misano.squid

import android.widget.EditText
import com.misano.squid.common.constants.SubscriptionStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * J2: building MainApplication.remoteApi (first use: the login) refreshes the stored entry points
 * and site configs; login stores the sublink for the service side. remoteApi is built once per
 * sandbox, so this class asks for its own sandbox (an instrumentation setting no other class has).
 */
@Config(instrumentedPackages = ["com.misano.squid.j2sandbox"])
class EntryPointRefreshTest : AppTest() {
    @Test
    fun firstUseRefreshesEntryPointsAndSiteConfigsAndLoginStoresTheSublink() {
        val stale = listOf(backend.baseUrl, "http://127.0.0.1:1")
        MainApplication.saveEntryPoints(stale)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.account_input).setText(ACCOUNT)
        activity.findViewById<EditText>(R.id.password_input).setText(PASSWORD)
        activity.loginBtn.performClick()
        waitFor("main screen") { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }

        waitFor("refresh") { MainApplication.siteUrl == backend.baseUrl && MainApplication.entryPoints == listOf(backend.baseUrl) }
        assertEquals("${backend.baseUrl}/docs", MainApplication.docsUrl)
        assertEquals(listOf(backend.baseUrl), MainApplication.entryPoints)
        assertEquals(listOf(backend.baseUrl), SubscriptionStore.readEntrypoints(app))
        assertEquals("${backend.baseUrl}/api/client/v1/s/demosub01", SubscriptionStore.readSubLink(app))
    }
}
