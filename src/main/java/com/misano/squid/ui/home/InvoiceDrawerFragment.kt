/*
 * Shows an invoice's details in a bottom sheet, using only values passed to its constructor, and
 * can open a payment sheet from there. onCreateView inflates the layout, binds each view field,
 * copies the constructor values into those views, hides rows that have nothing to show, and sets
 * up the pay button. The view fields are lateinit, so they can only be used after onCreateView has
 * run.
 */
package com.misano.squid.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.misano.squid.R

/**
 * statusColor is applied as a background resource id, not a colour value, and statusVisible is
 * only compared against View.GONE.
 */
class InvoiceDrawerFragment(
    val goodsName: String,
    val orderSn: String,
    val statusText: String,
    val statusColor: Int,
    val statusVisible: Int,
    val canPay: Boolean,
    val qrCodeUrl: String,
    val paymentSn: String,
    val amountText: String,
    val createdAt: String,
    val expireAt: String,
    val startAt: String,
) : BottomSheetDialogFragment() {
    lateinit var goodsNameTextView: TextView
    lateinit var orderNoTextView: TextView
    lateinit var statusTextView: TextView
    lateinit var statusTableRow: TableRow
    lateinit var amountTextView: TextView
    lateinit var createdAtTextView: TextView
    lateinit var expiredAtTextView: TextView
    lateinit var startAtTextView: TextView
    lateinit var startAtTableRow: TableRow
    lateinit var payButton: AppCompatButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_invoice_drawer, container, false)
        goodsNameTextView = root.findViewById(R.id.tv_invoice_details_product_name)
        orderNoTextView = root.findViewById(R.id.tv_invoice_details_order_no)
        statusTextView = root.findViewById(R.id.tv_invoice_details_status)
        statusTableRow = root.findViewById(R.id.tr_invoice_details_status)
        amountTextView = root.findViewById(R.id.tv_invoice_details_amount)
        createdAtTextView = root.findViewById(R.id.tv_invoice_details_created_at)
        expiredAtTextView = root.findViewById(R.id.tv_invoice_details_expired_at)
        startAtTextView = root.findViewById(R.id.tv_invoice_details_start_at)
        startAtTableRow = root.findViewById(R.id.tr_invoice_details_start_at)
        payButton = root.findViewById(R.id.btn_invoice_details_pay)
        goodsNameTextView.text = goodsName
        orderNoTextView.text = orderSn
        statusTextView.text = statusText
        statusTextView.setBackgroundResource(statusColor)

        // Only View.GONE hides the status row; any other value, including View.INVISIBLE, leaves
        // the row as the layout defines it.
        if (statusVisible == View.GONE) {
            statusTableRow.visibility = View.GONE
        }
        amountTextView.text = amountText
        createdAtTextView.text = createdAt
        expiredAtTextView.text = expireAt
        // An empty startAt hides the whole start row rather than showing a blank cell.
        if (startAt != "") {
            startAtTextView.text = startAt
        } else {
            startAtTableRow.visibility = View.GONE
        }

        if (canPay) {
            payButton.setOnClickListener {
                // The cast of context to FragmentActivity needs the fragment to be attached, so a
                // detached sheet just dismisses itself. Otherwise the payment sheet opens with the
                // QR code URL and payment number, and this sheet closes so that only the payment
                // sheet stays open.
                if (isAdded) {
                    val paymentDrawerFragment = PaymentDrawerFragment(qrCodeUrl, paymentSn)
                    paymentDrawerFragment.show(
                        (context as FragmentActivity).supportFragmentManager,
                        paymentDrawerFragment.tag
                    )
                    dismiss()
                } else {
                    dismiss()
                }
            }
            // Visibility is set in both branches, so the layout's default does not matter. When
            // canPay is false, no click listener is attached.
            payButton.visibility = View.VISIBLE
        } else {
            payButton.visibility = View.GONE
        }

        return root
    }
}
