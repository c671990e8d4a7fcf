/*
 * Exercises MainActivity, its home fragment, drawer menu and settings sheet with the test
 * accounts. Without a token the app must redirect to login. With a token, home must show the plan,
 * traffic, days and notice from the user profile, and refresh buttons for an over-quota or expired
 * plan. A profile arriving after the activity is destroyed must only be stored. Further tests
 * cover which screen each tap starts, the blocks on sub-accounts, node refresh, and both logout
 * paths. Screen launches are read one at a time from the shadow's queue of started intents, so
 * each tap is checked right after it is made.
 */
package com.misano.squid

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.misano.squid.service.ProfileManager
import com.misano.squid.ui.home.HomeFragment
import com.misano.squid.ui.home.SettingDrawerFragment
import com.misano.squid.ui.home.homeFragmentProfileUpdate
import com.misano.squid.ui.home.homeFragmentProfileUpdateAlt
import im.crisp.client.ChatActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainScreenTest : AppTest() {
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Reaches HomeFragment as the primary navigation fragment of the nav host's child fragment
     * manager; the cast fails if another destination is current.
     */
    private fun home(activity: MainActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as HomeFragment

    /**
     * Runs a drawer menu item's action as a tap would, without opening the drawer.
     */
    private fun drawer(activity: MainActivity, item: Int) =
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)

    /**
     * Takes the next intent off the shadow's started-activity queue; null means nothing has been
     * started since the previous call.
     */
    private fun started(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun withoutTokenTheLoginScreenOpensWithTheDefaultSettings() {
        // Read before the launcher's refresh can replace them.
        assertEquals("https://cn.site.example", MainApplication.siteUrl)
        assertTrue(MainApplication.getNotice().contains("暂无公告"))
        val activity = open()
        assertEquals(LoginActivity::class.java.name, started(activity)!!.component!!.className)
        // After launching LoginActivity, the main activity is expected to finish itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeShowsTheUsersPlanTrafficDaysAndNotice() {
        val profile = logIn()
        val activity = open()
        val home = home(activity)
        // The notice title changing shows that the fetched data has been applied; the profile
        // fields below are read only after that.
        waitFor("notice") { home.noticeTitle.text.startsWith("欢迎使用") }
        assertEquals(profile.top_label, home.planTextView.text)
        assertEquals("6", home.usedText.text)
        // Total traffic is shown in GiB as transfer_enable shifted right by 30 bits, so
        // 107374182400 bytes show as 100.
        assertEquals((profile.transfer_enable shr 30).toString(), home.totalText.text)
        // The expected day count comes from remainingDaysBeijing on the same expired_at, so the
        // assertion holds on any date.
        assertEquals(com.misano.squid.util.remainingDaysBeijing(profile.expired_at).toString(), home.daysText.text)
        assertEquals("每月1日重置流量", home.resetDayText.text)
        assertEquals(profile.nickname, activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
            .findViewById<TextView>(R.id.email_text).text)
        assertTrue(MainApplication.getNotice().contains("欢迎使用"))
    }

    @Test
    fun overQuotaAndExpiredProfilesShowTheirRefreshButtons() {
        val profile = logIn()
        val home = home(open())
        // On the main thread the update applies at once; idling could let home's own fetch land first.
        homeFragmentProfileUpdate(home, profile.copy(u = profile.transfer_enable, d = 0, expired_at = "2000-01-01"))
        // With u equal to transfer_enable and an expiry in 2000, the test expects the over-quota
        // text with its refresh button in place of the total, and the expired text with the day
        // refresh button.
        assertEquals("已超额", home.usedText.text)
        assertEquals(View.VISIBLE, home.refreshTrafficButton.visibility)
        assertEquals(View.GONE, home.totalText.visibility)
        assertEquals("已过期", home.daysText.text)
        assertEquals(View.VISIBLE, home.refreshDayButton.visibility)

        // A far expiry date must read as unlimited. This copy keeps the profile's own u and d, so
        // the traffic refresh button must hide again.
        homeFragmentProfileUpdate(home, profile.copy(expired_at = "2099-01-01"))
        assertEquals("无限期", home.daysText.text)
        assertEquals(View.GONE, home.refreshTrafficButton.visibility)
    }

    @Test
    fun aProfileArrivingAfterHomeClosedIsOnlyStored() {
        val profile = logIn()
        MainApplication.saveUserProfile(Gson().toJson(profile.copy(top_label = "stored")))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = home(main.get())
        // The stored top_label only gives way once home applies the server's profile, so this wait
        // proves the fetch landed before the activity is torn down.
        waitFor("the server's profile") { home.planTextView.text == profile.top_label }
        main.pause().stop().destroy()
        // Both update paths run after the activity is destroyed. Only the stored profile is
        // checked, and it must hold the value from the last call; the detached fragment's views
        // are not read.
        homeFragmentProfileUpdate(home, profile.copy(top_label = "later"))
        homeFragmentProfileUpdateAlt(home, profile.copy(top_label = "later alt"))
        assertTrue(MainApplication.userProfile.contains("later alt"))
    }

    @Test
    fun homeTapsOpenTheirScreens() {
        logIn()
        val activity = open()
        val home = home(activity)
        home.requireView().findViewById<View>(R.id.proxy_part).performClick()
        assertEquals(ProxyActivity::class.java.name, started(activity)!!.component!!.className)
        // Each of these three taps must start StoreActivity; started removes the intent, so every
        // tap is checked on its own.
        for (id in listOf(R.id.side_shopping, R.id.refresh_traffic_btn, R.id.refresh_day_btn)) {
            home.requireView().findViewById<View>(id).performClick()
            assertEquals(StoreActivity::class.java.name, started(activity)!!.component!!.className)
        }
        home.requireView().findViewById<View>(R.id.side_menu).performClick()
        // The settings sheet is shown in home's parent fragment manager, so that is where the test
        // looks for it.
        waitFor("settings sheet") { home.parentFragmentManager.fragments.any { it is SettingDrawerFragment } }
    }

    @Test
    fun updateCheckOffersTheNewerVersion() {
        logIn()
        open()
        // The update dialog appears after the startup version check; its title holds both the
        // offered and the current version.
        waitFor("update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("发现新版本: 1.6.0, 当前版本: 1.5.1",
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        logIn()
        val activity = open()
        drawer(activity, R.id.dashboard)
        assertEquals(MainApplication.siteUrl, started(activity)!!.dataString)
        drawer(activity, R.id.renew_website)
        assertEquals(StoreActivity::class.java.name, started(activity)!!.component!!.className)
        drawer(activity, R.id.invoiceList)
        assertEquals(InvoiceActivity::class.java.name, started(activity)!!.component!!.className)
        drawer(activity, R.id.customer_service)
        assertEquals(ChatActivity::class.java.name, started(activity)!!.component!!.className)
        drawer(activity, R.id.feedback)
        assertEquals(Intent.ACTION_VIEW, started(activity)!!.action)
        // The clipboard is expected to hold the code after ten taps on like_app.
        repeat(10) { drawer(activity, R.id.like_app) }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("VYW9EUB", clipboard.primaryClip!!.getItemAt(0).text)
    }

    /**
     * Shows the settings sheet in the activity's fragment manager and waits until the manager
     * lists it before returning that instance.
     */
    private fun settingsSheet(activity: MainActivity): SettingDrawerFragment {
        SettingDrawerFragment().show(activity.supportFragmentManager, "setting")
        waitFor("settings sheet") { activity.supportFragmentManager.fragments.any { it is SettingDrawerFragment } }
        return activity.supportFragmentManager.fragments.first { it is SettingDrawerFragment } as SettingDrawerFragment
    }

    @Test
    fun settingsSheetItemsOpenTheirScreens() {
        val profile = logIn()
        val activity = open()
        val sheet = settingsSheet(activity)
        assertEquals(profile.nickname, sheet.usernameTextView.text)
        sheet.invoiceListBtn.performClick()
        assertEquals(InvoiceActivity::class.java.name, started(activity)!!.component!!.className)
        sheet.customerServiceBtn.performClick()
        assertEquals(ChatActivity::class.java.name, started(activity)!!.component!!.className)
        sheet.batteryBtn.performClick()
        // The battery button is checked by intent action only.
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started(activity)!!.action)
        sheet.accountBtn.performClick()
        assertEquals(MainApplication.siteUrl, started(activity)!!.dataString)
    }

    @Test
    fun subAccountsAreKeptFromAccountStoreInvoicesAndFeedback() {
        logIn(SUB_ACCOUNT, SUB_PASSWORD)
        val activity = open()
        // Drains any intent queued during startup, so the assertNull calls in the loops see only
        // what each tap starts.
        started(activity)
        for (item in listOf(R.id.dashboard, R.id.renew_website, R.id.invoiceList, R.id.feedback)) {
            drawer(activity, item)
            assertNull(started(activity))
            // Every blocked drawer item must start nothing and leave the same sub-account toast.
            assertEquals("子账户无权访问此功能", lastToast())
        }
        val sheet = settingsSheet(activity)
        // The sheet buttons are checked only for starting nothing; their toasts are not asserted.
        for (button in listOf(sheet.accountBtn, sheet.invoiceListBtn, sheet.feedbackBtn)) {
            button.performClick()
            assertNull(started(activity))
        }
    }

    @Test
    fun refreshNodesUpdatesTheActiveProfile() {
        val before = importProfile(logIn())
        drawer(open(), R.id.refresh_node)
        waitForToast("节点更新完成")
        // updatedAt must grow, which shows the active profile was fetched again after
        // importProfile.
        assertTrue(runBlocking { ProfileManager.queryActive() }!!.updatedAt > before.updatedAt)
    }

    @Test
    fun logoutFromTheSettingsSheetClearsTheLoginAndDeletesTheProfiles() {
        importProfile(logIn())
        val activity = open()
        SettingDrawerFragment().show(activity.supportFragmentManager, "setting")
        waitFor { activity.supportFragmentManager.fragments.any { it is SettingDrawerFragment } }
        val sheet = activity.supportFragmentManager.fragments.first { it is SettingDrawerFragment }
        sheet.requireView().findViewById<View>(R.id.setting_logout).performClick()
        // The logout confirmation is picked out of all shown dialogs by its message text, since
        // the update dialog from startup can be showing as well.
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .first { it.findViewById<TextView>(android.R.id.message)?.text == "确定要退出登录吗？" }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("logged out") { MainApplication.token.isBlank() }
        // LoginActivity is started here from the application context, so the intent is read from
        // the app's shadow rather than the activity's.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Profiles are deleted asynchronously after logout, so this wait is given a 10_000 limit.
        waitFor("profiles deleted", 10_000) { runBlocking { ProfileManager.queryAll() }.isEmpty() }
    }

    @Test
    fun logoutFromTheDrawerClearsTheLoginAndDeletesTheProfiles() {
        importProfile(logIn())
        val activity = open()
        drawer(activity, R.id.logout)
        // Drawer logout must clear the token right away, so unlike the sheet path no wait comes
        // before this check.
        assertTrue(MainApplication.token.isBlank())
        assertEquals(LoginActivity::class.java.name, started(activity)!!.component!!.className)
        waitFor("profiles deleted", 10_000) { runBlocking { ProfileManager.queryAll() }.isEmpty() }
    }
}
