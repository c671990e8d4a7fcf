/*
 * Drives the connect button end to end under Robolectric. With an imported active profile, a tap
 * goes through the VPN prompt and a started TunService to the connected home screen, and a second
 * tap returns to the disconnected one. Without such a profile, a tap shows a toast and the screen
 * stays disconnected.
 */
package com.misano.squid

import android.app.Activity
import com.misano.squid.remote.Remote
import com.misano.squid.service.TunService
import com.misano.squid.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

class ConnectTest : AppTest() {
    /**
     * Assumes the nav host's primary fragment is HomeFragment; any other destination fails the
     * cast.
     */
    private fun home(activity: MainActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as HomeFragment

    @Test
    fun connectStartsTheVpnServiceAndDisconnectStopsIt() {
        importProfile(logIn())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = home(activity)

        home.connectBtn.performClick()
        // The host's part: the user accepts the VPN prompt, then Android runs the started service.
        waitFor("VPN prompt") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val prompt = shadowOf(activity).nextStartedActivityForResult
        // A null prepare result means VpnService.prepare reports consent already given, as after
        // the user accepts the prompt.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null)
        waitFor("service start") { shadowOf(app).peekNextStartedService() != null }
        // Robolectric does not run started services by itself. So the test builds TunService from
        // the intent the app started, then drives create and startCommand by hand.
        val service = Robolectric.buildService(TunService::class.java, shadowOf(app).nextStartedService).create()
        service.startCommand(0, 1)

        // startCommand loads the engine inside Global.launch, so the test waits for the node text
        // the engine's answer produces.
        waitFor("connected") { home.currentNodeTextView.text == "自动选择" }
        assertEquals(Connect.CONNECTED, MainApplication.connectStatus)
        assertEquals("断开", home.connectBtn.text)
        assertEquals("当前模式：智能分流", home.currentModeTextView.text)
        assertEquals(true, Remote.broadcasts.clashRunning)

        home.connectBtn.performClick()
        // The second tap goes through onDisconnectClick. Waiting for clashRunning to turn false
        // shows that the stop announcement reached Remote.
        waitFor("disconnected") { home.connectBtn.text == "连接" && !Remote.broadcasts.clashRunning }
        assertEquals(Connect.DISCONNECTED, MainApplication.connectStatus)
        assertEquals("未连接", home.currentNodeTextView.text)
        var stopped: Boolean? = null
        // Once the service has stopped, a further onDisconnectClick hands false to its callback.
        activity.onDisconnectClick { stopped = it }
        waitFor("disconnect callback") { stopped == false }
        // Unregisters the stop receiver. stop returns early because running is already false.
        service.destroy()
    }

    @Test
    fun connectWithoutAUsableProfileStaysDisconnected() {
        // Logs in but imports no profile, so ProfileManager has no active imported profile to
        // connect with.
        logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home(activity).connectBtn.performClick()
        waitForToast("没有可用节点配置，请尝试重新登录")
        waitFor("disconnected") { MainApplication.connectStatus == Connect.DISCONNECTED }
        assertEquals("连接", home(activity).connectBtn.text)
    }
}
