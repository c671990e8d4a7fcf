/*
 * Checks the node list screen against a running engine. Before each test it logs in, imports the
 * node profile, starts TunService and waits until the engine reports running; after each test it
 * destroys the service. Tests cover the listed group and nodes, selecting a node, the error when
 * selecting in direct mode, a recycled row keeping its own name, the selected node carrying over
 * between global and rule modes, and the latency test. Rows are read by laying out the
 * RecyclerView tall enough for every item to be bound.
 */
package com.misano.squid

import android.view.View
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.recyclerview.widget.RecyclerView
import com.misano.squid.core.Clash
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import com.misano.squid.remote.Remote
import com.misano.squid.service.TunService
import com.misano.squid.ui.home.HomeFragment
import org.junit.After
import com.misano.squid.adapter.ProxyAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController

class ProxyTest : AppTest() {
    private lateinit var service: ServiceController<TunService>

    @Before
    fun connect() {
        importProfile(logIn())
        // startCommand(0, 1) delivers a start command with flags 0 and start id 1, as the system
        // would.
        service = Robolectric.buildService(TunService::class.java).create().startCommand(0, 1)
        waitFor("engine") { Remote.broadcasts.clashRunning }
    }

    @After
    fun disconnect() {
        service.destroy()
    }

    private fun open(): ProxyActivity {
        val activity = Robolectric.buildActivity(ProxyActivity::class.java).setup().get()
        // The adapter may not be set yet, so a missing adapter counts as zero rows.
        waitFor("node list") { activity.proxyRecycleView.adapter?.itemCount ?: 0 > 0 }
        return activity
    }

    private fun rows(activity: ProxyActivity): List<View> {
        val list = activity.proxyRecycleView
        // A 720 by 4000 layout is tall enough here for every row to be bound, so
        // findViewHolderForAdapterPosition finds a holder at each position; a list that did not
        // fit would give null and fail the !!.
        list.measure(0, 0)
        list.layout(0, 0, 720, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * The group row carries a suffix in parentheses; substringBefore drops it so names compare
     * plainly.
     */
    private fun names(activity: ProxyActivity) = rows(activity).map {
        it.findViewById<android.widget.TextView>(R.id.prefix).text.toString().substringBefore(" (")
    }

    @Test
    fun nodeListShowsTheSelectGroupAndTappingANodeSelectsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = main.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as HomeFragment
        waitFor("home node") { home.currentNodeTextView.text == "自动选择" }
        // Home is paused here so the test can later check that it shows the new node after resume.
        main.pause()

        val activity = open()
        assertEquals("当前节点：自动选择", activity.currentNodeTextView.text)
        assertEquals(listOf("自动选择", "故障转移", "香港 01", "日本 02", "美国 03"), names(activity))

        // Index 3 is 日本 02 in the list asserted above.
        rows(activity)[3].findViewById<View>(R.id.nodeItemLayout).performClick()
        waitFor("closed") { activity.isFinishing }
        assertEquals("日本 02", Clash.queryGroup("SELECT", ProxySort.Default).now)
        main.resume()
        waitFor("home shows the tapped node") { home.currentNodeTextView.text == "日本 02" }
    }

    @Test
    fun tappingANodeInDirectModeShowsTheErrorAndStays() {
        val activity = open()
        // Switches the session override to direct mode, in which tapping a node must fail and
        // leave the activity open.
        Clash.patchOverride(Clash.OverrideSlot.Session, Clash.queryOverride(Clash.OverrideSlot.Session).also { it.mode = TunnelState.Mode.Direct })
        rows(activity)[3].findViewById<View>(R.id.nodeItemLayout).performClick()
        waitForToast("软件内部错误，请联系客服")
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aRecycledRowKeepsItsOwnName() {
        val activity = open()
        val adapter = activity.proxyRecycleView.adapter as ProxyAdapter
        // Two holders created by hand let the test bind them in a chosen order, outside the
        // RecyclerView's own recycling.
        val holder = adapter.onCreateViewHolder(activity.proxyRecycleView, 0)
        val other = adapter.onCreateViewHolder(activity.proxyRecycleView, 0)
        // The group row's lookup is still running when its holder is bound to 香港 01.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 2)
        adapter.onBindViewHolder(other, 0)
        waitFor("group lookup") { other.proxyNameView.text.startsWith("自动选择 ( ") }
        // Had the group row's lookup written into the rebound holder, its text would begin with
        // the group name rather than 香港 01.
        assertEquals("香港 01", holder.proxyNameView.text.toString())
    }

    @Test
    fun modeSwitchCarriesTheSelectedNodeOver() {
        Clash.patchSelector("SELECT", "香港 01")
        val activity = open()
        (activity.globalModeCheckItem as MenuItemImpl).invoke()
        waitFor("global list") { activity.globalModeCheckItem.isChecked && activity.urlTestTextView.isEnabled }
        assertEquals(TunnelState.Mode.Global, Clash.queryTunnelState().mode)
        assertEquals("香港 01", Clash.queryGroup("GLOBAL", ProxySort.Default).now)
        // In global mode the listed nodes must include the group and 香港 01 but not DIRECT.
        assertTrue(names(activity).containsAll(listOf("自动选择", "香港 01")))
        assertTrue("DIRECT" !in names(activity))

        // Selecting in GLOBAL before switching back checks that the choice carries over to SELECT
        // in rule mode.
        Clash.patchSelector("GLOBAL", "美国 03")
        (activity.ruleModeCheckItem as MenuItemImpl).invoke()
        waitFor("rule list") { activity.ruleModeCheckItem.isChecked && activity.urlTestTextView.isEnabled }
        assertEquals(TunnelState.Mode.Rule, Clash.queryTunnelState().mode)
        assertEquals("美国 03", Clash.queryGroup("SELECT", ProxySort.Default).now)
    }

    @Test
    fun latencyTestShowsTheDelays() {
        val activity = open()
        activity.urlTestTextView.performClick()
        fun delays() = rows(activity).associate {
            it.findViewById<android.widget.TextView>(R.id.prefix).text.toString() to
                it.findViewById<android.widget.TextView>(R.id.delayNum).text.toString()
        }
        waitFor("delays") { activity.urlTestTextView.visibility == View.VISIBLE && delays()["香港 01"]!!.isNotEmpty() }
        val delays = delays()
        assertTrue(delays["香港 01"]!!.endsWith("ms"))
        // 美国 03 is expected to show no delay.
        assertEquals("", delays["美国 03"])
    }
}
