/*
 * Drives the invoice screen against the test backend. It creates a pending order through the
 * remote API, opens the list and checks the seeded rows' status labels and badge colours. It then
 * opens that order's details sheet, moves on to the payment sheet and confirms payment once the
 * backend marks it paid, checking that the refetched list shows the new status. A second test
 * covers the empty view, both for a request that fails and for an account with no orders. Rows are
 * looked up by order number only after the list holds them, so no assertion indexes a row that has
 * not arrived.
 */
package com.misano.squid

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.misano.squid.model.payload.OnlinePayPayload
import com.misano.squid.model.response.OnlinePayResponse
import com.misano.squid.ui.home.InvoiceDrawerFragment
import com.misano.squid.ui.home.PaymentDrawerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class InvoiceTest : ShopTest() {

    /**
     * Builds InvoiceActivity and runs it through the setup lifecycle; each call yields a new
     * activity instance.
     */
    private fun openInvoices(): InvoiceActivity = Robolectric.buildActivity(InvoiceActivity::class.java).setup().get()

    /**
     * Waits until savedItems holds the order, then passes its index in savedItems to row as the
     * adapter position. This relies on the adapter showing savedItems in the same order.
     */
    private fun InvoiceActivity.rowOf(orderSn: String): View {
        waitFor("order $orderSn listed") { savedItems.any { it.order_sn == orderSn } }
        return row(invoiceRecycleView, savedItems.indexOfFirst { it.order_sn == orderSn })
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun invoicesShowStatusesDetailsAndPayAgain() {
        logIn()
        // A pending order of this run, to pay again from the list.
        var order: OnlinePayResponse? = null
        // Orders goods 201 with alipay; the callback stores the reply, and the test waits for that
        // reply before reading payment_sn.
        MainApplication.remoteApi.onlinePay(OnlinePayPayload(201, "", "alipay")) { r, _ -> order = r }
        waitFor("order") { order != null }
        val sn = order!!.payment_sn

        val invoices = openInvoices()
        // Each seeded order number maps to the status label expected in its row and to the colour
        // resource its badge background must match. The order number also serves as the assertion
        // message, so a failure names the row.
        for ((orderSn, label, color) in listOf(
            Triple("ORDSEED0001", "使用中", R.color.color_status_using),
            Triple("ORDSEED0002", "待支付", R.color.color_status_wait_paid),
            Triple("ORDSEED0003", "已关闭", R.color.color_status_closed),
            Triple("ORDSEED0004", "已过期", R.color.color_status_expired),
        )) {
            val status = invoices.rowOf(orderSn).findViewById<TextView>(R.id.invoiceStatusText)
            assertEquals(orderSn, label, status.text.toString())
            // The badge background is expected to be a ColorDrawable; the cast fails the test if
            // the colour is applied some other way.
            assertEquals(orderSn, invoices.getColor(color), (status.background as ColorDrawable).color)
        }
        assertEquals(View.GONE, invoices.findViewById<View>(R.id.invoiceListNoDataPart).visibility)

        // Finds the row for the order created above by its payment_sn, which gives the order_sn
        // shown in the list.
        val orderSn = invoices.savedItems.first { it.payment_sn == sn }.order_sn
        invoices.rowOf(orderSn).findViewById<View>(R.id.invoiceItemLayout).performClick()
        waitFor("details sheet") { invoices.shown<InvoiceDrawerFragment>()?.view != null }
        val details = invoices.shown<InvoiceDrawerFragment>()!!.requireView()
        assertEquals("流量加油包 50GB", details.text(R.id.tv_invoice_details_product_name))
        assertEquals(orderSn, details.text(R.id.tv_invoice_details_order_no))
        assertEquals("待支付", details.text(R.id.tv_invoice_details_status))
        assertEquals("10.0元", details.text(R.id.tv_invoice_details_amount))
        // For this pending order the start-time row is expected to be hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.tr_invoice_details_start_at).visibility)

        details.findViewById<View>(R.id.btn_invoice_details_pay).performClick()
        waitFor("payment sheet") { invoices.shown<PaymentDrawerFragment>()?.view != null }
        // Both conditions are awaited, so the test fails if the details sheet stays open after the
        // payment sheet appears.
        waitFor("details sheet closed") { invoices.shown<InvoiceDrawerFragment>() == null }
        val payment = invoices.shown<PaymentDrawerFragment>()!!
        assertEquals("${backend.baseUrl}/pay/$sn", payment.qrText())

        // Once paid, the list is fetched again and shows the new status.
        backend.markPaid(sn)
        payment.click(R.id.btn_payment_complete)
        waitForToast("支付成功")
        // Waiting on the stored item's status before reading the row keeps the following assertion
        // from seeing the old list.
        waitFor("list refetched") { invoices.savedItems.first { it.payment_sn == sn }.status == 1 }
        assertEquals("已支付待确认", invoices.rowOf(orderSn).text(R.id.invoiceStatusText))
    }

    @Test
    fun invoiceListShowsEmptyViewWhenRequestFailsOrThereAreNone() {
        // An expired session: the request fails.
        logIn()
        // Overwriting the saved token after logIn makes the list request fail, which should raise
        // a toast and show the no-data view in place of the list.
        MainApplication.saveToken("expired-token")
        var invoices = openInvoices()
        waitFor("error toast") { lastToast() != null }
        assertEquals(View.VISIBLE, invoices.findViewById<View>(R.id.invoiceListNoDataPart).visibility)
        assertEquals(View.GONE, invoices.invoiceRecycleView.visibility)

        // An account without orders (the seed's only one is a sub-account, shown here as a main one).
        val profile = logIn(SUB_ACCOUNT, SUB_PASSWORD)
        // Rewrites the stored profile with is_sub_account false, so the screen treats the
        // sub-account as a main account and requests its empty order list.
        MainApplication.saveUserProfile(Gson().toJson(profile.copy(is_sub_account = false)))
        invoices = openInvoices()
        waitFor("empty list") { invoices.findViewById<View>(R.id.invoiceListNoDataPart).visibility == View.VISIBLE }
        assertEquals(View.GONE, invoices.invoiceRecycleView.visibility)
    }
}
