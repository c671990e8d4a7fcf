/*
 * Drives the store, confirm sheet and payment flows through Robolectric activities and checks both
 * what the screens show and what the app stores afterwards. ShopTest holds the shared steps: build
 * StoreActivity, find the newest fragment of a type, then poll with waitFor until lists and sheets
 * are filled in. Polling is needed because pages, rows, sheets and payment buttons only appear
 * after asynchronous loads. Each test logs in, opens the store, reaches a confirm sheet through a
 * plan or add-on row, and then works the coupon and payment buttons. Credit is compared in cents
 * and shown in yuan.
 */
package com.misano.squid

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.misano.squid.adapter.AddonAdapter
import com.misano.squid.model.Addon
import com.misano.squid.model.response.UserProfileResponse
import com.misano.squid.service.ProfileManager
import com.misano.squid.ui.home.AddonlistFragment
import com.misano.squid.ui.home.ConfirmDrawerFragment
import com.misano.squid.ui.home.PaymentDrawerFragment
import com.misano.squid.ui.home.PlanlistFragment
import com.skydoves.androidveil.VeilRecyclerFrameView
import im.crisp.client.ChatActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Base of the store, payment and invoice tests: opens the store and its sheets as a user does. */
abstract class ShopTest : AppTest() {
    /**
     * setup() runs create, start and resume, so the store's views exist when it returns; each call
     * builds a new activity instance.
     */
    fun openStore(): StoreActivity = Robolectric.buildActivity(StoreActivity::class.java).setup().get()

    /**
     * lastOrNull returns the most recently added fragment of type F, so a sheet opened again is
     * found rather than an older one; it gives null while none is attached, which the waitFor
     * conditions read as "not yet".
     */
    inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().lastOrNull()

    /**
     * Reads the profile JSON the app persisted in MainApplication.userProfile, not a fresh server
     * reply, so a test must poll it until the app has written the new value.
     */
    fun storedProfile(): UserProfileResponse = Gson().fromJson(MainApplication.userProfile, UserProfileResponse::class.java)

    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /** Row [i] of a veiled list once the app has put its adapter there and laid the row out. */
    fun row(list: VeilRecyclerFrameView, i: Int): View {
        // The list is a VeilRecyclerFrameView; the rows live in the RecyclerView it wraps.
        val rv = list.getRecyclerView()
        // For i = 1 with two items loaded but only row 0 bound, one pass scrolls to row 1 and
        // returns false; a later pass finds its holder and returns true.
        waitFor("row $i") {
            // Counts as loaded only when the adapter has more than i items; with no adapter yet,
            // the count is taken as 0.
            val loaded = (rv.adapter?.itemCount ?: 0) > i
            if (loaded && rv.findViewHolderForAdapterPosition(i) == null) rv.scrollToPosition(i)
            loaded && rv.findViewHolderForAdapterPosition(i) != null
        }
        // The holder is looked up again because the waitFor condition only yields a Boolean.
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Opens the confirm sheet from plan row [plan] (button [button]) or, given [addon], that add-on row. */
    fun openConfirm(store: StoreActivity, addon: Int? = null, plan: Int = 0, button: Int = R.id.monthlyBtn): ConfirmDrawerFragment {
        // Tab 1 is the add-on page, the second title in the tab order that
        // storeShowsBalancePlansAndAddons asserts; selecting it is what brings AddonlistFragment
        // into view.
        if (addon != null) store.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val list = if (addon != null) {
            waitFor("add-on page") { store.shown<AddonlistFragment>()?.view != null }
            store.shown<AddonlistFragment>()!!.addonRecycleView
        } else {
            waitFor("plan page") { store.shown<PlanlistFragment>()?.view != null }
            store.shown<PlanlistFragment>()!!.planRecycleView
        }
        // When addon is given, its index picks the row and plan is ignored; on add-on rows,
        // monthlyBtn is the purchase button.
        row(list, addon ?: plan).findViewById<Button>(button).performClick()
        waitFor("confirm sheet") { store.shown<ConfirmDrawerFragment>()?.view != null }
        val sheet = store.shown<ConfirmDrawerFragment>()!!
        // The payment buttons appear once the payment-method config has arrived.
        waitFor("payment config") { sheet.requireView().findViewById<View>(R.id.btn_confirm_balance_pay).visibility == View.VISIBLE }
        return sheet
    }

    /** The text of the QR code a payment sheet shows. */
    fun PaymentDrawerFragment.qrText(): String {
        // The cast fails with ClassCastException unless the QR image was set as a BitmapDrawable.
        val b = (requireView().findViewById<ImageView>(R.id.iv_payment_qr_code).drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB ints row by row with stride b.width, the layout RGBLuminanceSource
        // expects.
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))
        // PURE_BARCODE tells ZXing the image holds only an unrotated code, so it does not search
        // for it; decode throws NotFoundException if no code is read.
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }
}

class StoreTest : ShopTest() {

    @Test
    fun storeShowsBalancePlansAndAddons() {
        // Credit is in cents and shown divided by 100 as a Double: a credit of 5000 must read
        // "50.0元".
        val credit = logIn().credit
        val store = openStore()
        assertEquals("${credit / 100.0}元", store.balanceTextView.text.toString())
        val tabs = store.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("基础套餐", "加餐包"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        waitFor("plan page") { store.shown<PlanlistFragment>()?.view != null }
        val plans = store.shown<PlanlistFragment>()!!.planRecycleView
        val basic = row(plans, 0)
        assertEquals("基础套餐", basic.findViewById<TextView>(R.id.goodsNameText).text.toString())
        // Only the first plan row carries the hot label; row 1 checks that it is GONE.
        assertEquals(View.VISIBLE, basic.findViewById<View>(R.id.hotLabel).visibility)
        assertEquals("月付 - ￥15", basic.findViewById<TextView>(R.id.monthlyBtn).text.toString())
        assertEquals("季付(90折)", basic.findViewById<TextView>(R.id.quarterlyBtn).text.toString())
        assertEquals("年付(80折)", basic.findViewById<TextView>(R.id.yearlyBtn).text.toString())
        val advanced = row(plans, 1)
        assertEquals(View.GONE, advanced.findViewById<View>(R.id.hotLabel).visibility)
        assertEquals("季付 - ￥90", advanced.findViewById<TextView>(R.id.quarterlyBtn).text.toString())

        tabs.getTabAt(1)!!.select()
        waitFor("add-on page") { store.shown<AddonlistFragment>()?.view != null }
        val addons = store.shown<AddonlistFragment>()!!.addonRecycleView
        assertEquals("购买 - ￥10.0", row(addons, 0).findViewById<TextView>(R.id.monthlyBtn).text.toString())
        val contact = row(addons, 1).findViewById<TextView>(R.id.monthlyBtn)
        assertEquals("联系客服", contact.text.toString())
        // The "联系客服" button on add-on row 1 starts the chat screen instead of opening a confirm
        // sheet.
        contact.performClick()
        // nextStartedActivity takes the recorded intent off Robolectric's queue, so it can be read
        // only once.
        assertEquals(ChatActivity::class.java.name, shadowOf(store).nextStartedActivity?.component?.className)

        // A row first bound to an add-on without extra text shows the extra text of the next one.
        val plain = Addon(1, "加油包", 10.0, "50GB", "不限速", "", true, "", "", 1, "30天")
        val adapter = AddonAdapter(store, listOf(plain, plain.copy(extra_text = "叠加到当前套餐")))
        // Binding one holder twice checks that rebinding row 1 resets the visibility state left by
        // row 0.
        val holder = adapter.onCreateViewHolder(addons.getRecyclerView(), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.goodsExtraTextView.visibility)
    }

    @Test
    fun subAccountIsTurnedAwayFromStoreAndInvoices() {
        logIn(SUB_ACCOUNT, SUB_PASSWORD)
        // Only create() is run; the assertions expect the sub-account check to have finished the
        // activity by then.
        val store = Robolectric.buildActivity(StoreActivity::class.java).create().get()
        assertTrue(store.isFinishing)
        assertEquals("子账户无权访问此功能", lastToast())
        val invoices = Robolectric.buildActivity(InvoiceActivity::class.java).create().get()
        assertTrue(invoices.isFinishing)
        assertEquals("子账户无权访问此功能", lastToast())
        // Exactly two toasts means each screen showed its refusal once and nothing else toasted.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun validCouponIsLockedInAndPaymentButtonsFollowConfig() {
        logIn()
        val store = openStore()
        // Plan row 1 with the quarterly button, which the asserts expect to be "高级套餐" for "90天".
        val sheet = openConfirm(store, plan = 1, button = R.id.quarterlyBtn)
        val view = sheet.requireView()
        assertEquals("高级套餐", view.findViewById<TextView>(R.id.tv_confirm_product_name).text.toString())
        assertEquals("90天", view.findViewById<TextView>(R.id.tv_confirm_days).text.toString())
        // All three payment buttons are expected visible once the payment-method config has
        // loaded.
        for (id in listOf(R.id.btn_confirm_alipay, R.id.btn_confirm_wxpay, R.id.btn_confirm_balance_pay))
            assertEquals(View.VISIBLE, view.findViewById<View>(id).visibility)

        val coupon = view.findViewById<EditText>(R.id.et_confirm_coupon)
        val validate = view.findViewById<Button>(R.id.btn_confirm_coupon_validate)
        coupon.setText("SAVE10")
        validate.performClick()
        // The validate button's text turning to "已使用" is the sign that the code was accepted; both
        // the field and the button are then disabled.
        waitFor("coupon accepted") { validate.text.toString() == "已使用" }
        assertFalse(validate.isEnabled)
        assertFalse(coupon.isEnabled)
    }

    @Test
    fun rejectedCouponIsMarkedRedWithTheServersReason() {
        logIn()
        val sheet = openConfirm(openStore(), plan = 0)
        val coupon = sheet.requireView().findViewById<EditText>(R.id.et_confirm_coupon)
        coupon.setText("MINUS5") // an add-on coupon
        sheet.click(R.id.btn_confirm_coupon_validate)
        waitForToast("该优惠券不适用于此商品")
        // createdFromResId shows which drawable resource the field's background was inflated from,
        // here the red border.
        assertEquals(R.drawable.border_line_red, shadowOf(coupon.background).createdFromResId)
        assertTrue("the field stays open for another code", coupon.isEnabled)
    }

    @Test
    fun balancePayWithCouponDeductsCreditAndRefreshesProfile() {
        val before = logIn()
        val profile = importProfile(before)
        val credit = before.credit
        val store = openStore()
        val sheet = openConfirm(store, addon = 0)
        sheet.requireView().findViewById<EditText>(R.id.et_confirm_coupon).setText("MINUS5")
        sheet.click(R.id.btn_confirm_coupon_validate)
        // Here the wait is on the validate button being disabled rather than on its text.
        waitFor("coupon accepted") { !sheet.couponValidateButton.isEnabled }
        sheet.click(R.id.btn_confirm_balance_pay)
        waitForToast("支付成功")
        // 10 yuan less the 5 yuan coupon.
        assertEquals("${(credit - 500) / 100.0}元", store.balanceTextView.text.toString())
        waitFor("sheet closed") { store.shown<ConfirmDrawerFragment>() == null }
        // The stored profile is polled until its credit has dropped by the same 500 cents.
        waitFor("stored profile refreshed") { storedProfile().credit == credit - 500 }
        // The active node profile's updatedAt must pass the value captured before purchase, so it
        // was re-fetched after payment.
        waitFor("node profile updated") { runBlocking { ProfileManager.queryActive()!!.updatedAt > profile.updatedAt } }
    }

    @Test
    fun balancePayWithTooLittleCreditIsRefused() {
        val credit = logIn().credit
        val store = openStore()
        val sheet = openConfirm(store, plan = 1, button = R.id.yearlyBtn) // 360 yuan, more than the seed credit
        sheet.click(R.id.btn_confirm_balance_pay)
        waitForToast("余额不足")
        // A refused payment leaves the displayed balance unchanged, and the sheet stays attached
        // for another choice.
        assertEquals("${credit / 100.0}元", store.balanceTextView.text.toString())
        assertTrue(sheet.isAdded)
    }
}
