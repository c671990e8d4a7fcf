/*
 * Binds a list of Invoice records into RecyclerView rows, each showing a goods name and a colored
 * status label, and opens an InvoiceDrawerFragment with the invoice's details when a row is
 * tapped. onBindViewHolder picks the label text and color from is_expire and status. The row's
 * click listener then hands that choice, the payment fields and the date fields to the drawer. The
 * list is only read here.
 */
package com.misano.squid.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.misano.squid.R
import com.misano.squid.model.Invoice
import com.misano.squid.ui.home.InvoiceDrawerFragment

/**
 * context must be a FragmentActivity, because each row click casts it to one to reach
 * supportFragmentManager; any other Context makes the tap throw ClassCastException.
 */
class InvoiceAdapter(private val context: Context, private val items: List<Invoice>) :
    RecyclerView.Adapter<InvoiceAdapter.InvoiceListViewHolder>() {
    class InvoiceListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var linearLayout: LinearLayout = v.findViewById(R.id.invoiceItemLayout)
        var invoiceGoodsNameTextView: TextView = v.findViewById(R.id.invoiceGoodsNameText)
        var invoiceStatusTextView: TextView = v.findViewById(R.id.invoiceStatusText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceListViewHolder {
        val v = parent.inflate(R.layout.adapter_invoice_item, false)

        return InvoiceListViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    override fun onBindViewHolder(holder: InvoiceListViewHolder, position: Int) {
        val item = items[position]

        // parseColor carries the chosen color resource into the drawer. Every branch overwrites
        // it, except the status-2 case that hides the label for goods_type 3 or 4, which leaves
        // the abnormal color.
        var parseColor = R.color.color_status_abnormal
        var isVisible = View.VISIBLE
        holder.invoiceGoodsNameTextView.text = item.goods_name
        // Rows are recycled, so visibility is reset here; otherwise a row that hid its label in
        // the status-2 case would stay hidden for the next invoice bound to it.
        holder.invoiceStatusTextView.visibility = View.VISIBLE

        // Any positive is_expire overrides status, so an expired invoice shows the expired label
        // whatever its status is.
        if (item.is_expire > 0) {
            holder.invoiceStatusTextView.text = "已过期"
            holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_expired)
            parseColor = R.color.color_status_expired
        } else {
            // -1 - 已关闭;  0 - 待支付;  1 - 已支付;  2 - 使用中;  3 - 预购待启用;
            when (item.status) {
                -1 -> {
                    holder.invoiceStatusTextView.text = "已关闭"
                    holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_closed)
                    parseColor = R.color.color_status_closed
                }
                0 -> {
                    holder.invoiceStatusTextView.text = "待支付"
                    holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_wait_paid)
                    parseColor = R.color.color_status_wait_paid
                }
                1 -> {
                    holder.invoiceStatusTextView.text = "已支付待确认"
                    holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_paid_unconfirmed)
                    parseColor = R.color.color_status_paid_unconfirmed
                }
                2 -> {
                    // 商品类型为 3 或 4 时不显示状态
                    if (item.goods_type == 3 || item.goods_type == 4) {
                        holder.invoiceStatusTextView.visibility = View.GONE
                        isVisible = View.GONE
                    } else {
                        holder.invoiceStatusTextView.text = "使用中"
                        holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_using)
                        parseColor = R.color.color_status_using
                    }

                }
                3 -> {
                    holder.invoiceStatusTextView.text = "预购待启用"
                    holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_prepaid)
                    parseColor = R.color.color_status_prepaid
                }
                else -> {
                    holder.invoiceStatusTextView.text = "异常状态"
                    holder.invoiceStatusTextView.setBackgroundResource(R.color.color_status_abnormal)
                    parseColor = R.color.color_status_abnormal
                }
            }
        }

        var showPay = false
        // The pay option needs status 0 and a non-empty qr_code_url. is_expire is not checked, so
        // an expired unpaid invoice with a code still gets showPay true.
        if (item.status == 0 && item.qr_code_url != "") {
            showPay = true
        }

        // The listener captures this bind's item and choices, but it reads the label text from the
        // view at tap time.
        holder.linearLayout.setOnClickListener {
            // amount is divided by 100 as a Double before the unit is appended, so 1999 becomes
            // "19.99元" and 1000 becomes "10.0元". A null start_at is passed as an empty string.
            val invoiceDrawer = InvoiceDrawerFragment(
                item.goods_name,
                item.order_sn,
                holder.invoiceStatusTextView.text.toString(),
                parseColor,
                isVisible,
                showPay,
                item.qr_code_url,
                item.payment_sn,
                "${item.amount.toDouble() / 100}元",
                item.created_at,
                item.expire_at,
                item.start_at ?: ""
            )

            invoiceDrawer.show((context as FragmentActivity).supportFragmentManager, invoiceDrawer.tag)
        }
    }
}
