/*
 * Covers the payment sheet opened from the store. Alipay and wxpay orders must show the pay link
 * as a QR code, and saving that image must insert it into the media store. Tapping the complete
 * button must give the right toast for paid, unpaid, expired and unknown status replies, and the
 * sheet must survive the activity being recreated. payOnline chains the confirm sheet into the
 * payment sheet and waits for the confirm sheet to close, so each test starts with only the
 * payment sheet shown.
 */
package com.misano.squid

import android.provider.MediaStore
import com.misano.squid.service.ProfileManager
import com.misano.squid.ui.home.ConfirmDrawerFragment
import com.misano.squid.ui.home.PaymentDrawerFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PaymentTest : ShopTest() {

    private fun payOnline(store: StoreActivity, button: Int): PaymentDrawerFragment {
        openConfirm(store, addon = 0).click(button)
        waitFor("payment sheet") { store.shown<PaymentDrawerFragment>()?.view != null }
        waitFor("confirm sheet closed") { store.shown<ConfirmDrawerFragment>() == null }
        return store.shown<PaymentDrawerFragment>()!!
    }

    @Test
    fun alipayOrderShowsItsPayLinkAsQrAndSavesItToTheAlbum() {
        logIn()
        val store = openStore()
        val sheet = payOnline(store, R.id.btn_confirm_alipay)
        assertTrue(sheet.paymentSn.isNotBlank())
        assertEquals("${backend.baseUrl}/pay/${sheet.paymentSn}", sheet.qrText())

        sheet.click(R.id.btn_payment_save_to_album)
        assertTrue(lastToast()!!, lastToast()!!.startsWith("保存成功"))
        // The last insert recorded by the shadow content resolver is the image just saved.
        val saved = shadowOf(store.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertTrue(saved.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("-${sheet.paymentSn}.jpg"))
    }

    @Test
    fun wxpayOrderShowsTheServersQrImage() {
        logIn()
        val sheet = payOnline(openStore(), R.id.btn_confirm_wxpay)
        // qrText is expected to give the same pay URL for wxpay's server-supplied image as for
        // alipay.
        assertEquals("${backend.baseUrl}/pay/${sheet.paymentSn}", sheet.qrText())
    }

    @Test
    fun paymentStatusUnpaidThenPaidClosesSheetAndRefreshesProfiles() {
        val before = logIn()
        val profile = importProfile(before)
        val store = openStore()
        val sheet = payOnline(store, R.id.btn_confirm_alipay)

        sheet.click(R.id.btn_payment_complete)
        waitForToast("暂未收到付款，如果长时间收款异常，请联系客服！")
        // An unpaid reply must leave the sheet attached, so the user can tap complete again.
        assertTrue(sheet.isAdded)

        // markPaid changes the backend's record, so the second tap finds the order paid.
        backend.markPaid(sheet.paymentSn)
        sheet.click(R.id.btn_payment_complete)
        waitForToast("支付成功")
        waitFor("sheet closed") { store.shown<PaymentDrawerFragment>() == null }
        // The 50 GB add-on is on the stored profile, and the node profile was downloaded again.
        waitFor("stored profile refreshed") { storedProfile().transfer_enable == before.transfer_enable + 50L * 1024 * 1024 * 1024 }
        waitFor("node profile updated") { runBlocking { ProfileManager.queryActive()!!.updatedAt > profile.updatedAt } }
    }

    @Test
    fun paymentStatusExpiredAndUnknown() {
        logIn()
        val store = openStore()
        // Each pair gives a seeded payment number and the toast its status reply must produce;
        // each sheet is built directly, with an empty QR link.
        for ((sn, text) in listOf("PAYSEED0003" to "订单过期，请重新下单！", "PAYSEED0001" to "状态异常【2】，请联系客服！")) {
            val sheet = PaymentDrawerFragment("", sn)
            sheet.show(store.supportFragmentManager, sn)
            waitFor("payment sheet") { sheet.view != null }
            sheet.click(R.id.btn_payment_complete)
            waitForToast(text)
            assertTrue(sheet.isAdded)
            // This sheet shows no image, so saving stores nothing.
            sheet.click(R.id.btn_payment_save_to_album)
        }
        // Neither save tap may have inserted anything into the media store.
        assertTrue(shadowOf(store.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun recreatedStoreShowsTheSamePaymentSheet() {
        logIn()
        val store = Robolectric.buildActivity(StoreActivity::class.java).setup()
        PaymentDrawerFragment("${backend.baseUrl}/pay/PAYSEED0003", "PAYSEED0003").show(store.get().supportFragmentManager, "pay")
        waitFor("payment sheet") { store.get().shown<PaymentDrawerFragment>()?.view != null }
        // recreate destroys and rebuilds the activity. The sheet found afterwards comes from the
        // rebuilt activity and must still carry paymentSn and its QR link.
        store.recreate()
        waitFor("recreated sheet") { store.get().shown<PaymentDrawerFragment>()?.view != null }
        val sheet = store.get().shown<PaymentDrawerFragment>()!!
        assertEquals("PAYSEED0003", sheet.paymentSn)
        assertEquals("${backend.baseUrl}/pay/PAYSEED0003", sheet.qrText())
    }
}
