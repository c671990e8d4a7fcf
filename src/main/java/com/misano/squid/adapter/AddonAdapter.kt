/*
 * Binds a list of Addon items into the shared product-item layout and turns each row into a card
 * with one action. Each bind fills in name, traffic, duration and speed, and shows the extra text
 * only when it is non-empty. It hides the discount, refresh, hot-label, quarterly and yearly
 * views. The monthly button is the only action: it either opens the Crisp chat screen or shows a
 * ConfirmDrawerFragment of type "addon". The drawer path needs the adapter's context to be a
 * FragmentActivity.
 */
package com.misano.squid.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.misano.squid.R
import com.misano.squid.model.Addon
import com.misano.squid.ui.home.ConfirmDrawerFragment

import im.crisp.client.ChatActivity

class AddonAdapter(
    private val context: Context,
    private val items: List<Addon>
) : RecyclerView.Adapter<AddonAdapter.AddonListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddonListViewHolder {
        return AddonListViewHolder(parent.inflate(R.layout.adapter_product_item, false))
    }

    override fun getItemCount(): Int = items.size

    /**
     * Recycled holders keep the state of earlier rows, so every view touched here is set on each
     * bind, including an explicit VISIBLE for the extra text.
     */
    override fun onBindViewHolder(holder: AddonListViewHolder, position: Int) {
        val item = items[position]

        // Populate views
        holder.goodsNameTextView.text = item.name
        holder.goodsTrafficTextView.text = "内含流量：${item.traffic_text}"
        holder.goodsDaysTextView.text = "有效时长：${item.expire_time_text}"

        // Hide discount view
        holder.goodsDiscountTextView.visibility = View.GONE

        holder.goodsSpeedTextView.text = "速度：${item.speed_text}"

        // Show or hide extra text
        if (item.extra_text != "") {
            holder.goodsExtraTextView.text = item.extra_text
            holder.goodsExtraTextView.visibility = View.VISIBLE
        } else {
            holder.goodsExtraTextView.visibility = View.GONE
        }

        // Hide refresh text and hot label for addons
        holder.goodsRefreshTextView.visibility = View.GONE
        holder.hotLabel.visibility = View.GONE

        // Show only "monthly" button (repurposed as single buy button)
        if (!item.purchasable && item.btn_text != "") {
            // Non-purchasable goods with button text: show button text
            holder.monthlyBtn.text = item.btn_text
        } else {
            // Regular display: show price
            holder.monthlyBtn.text = "购买 - ￥${item.price}"
        }

        // The label and the click use different fields. An unpurchasable item with btn_text set
        // but an empty link shows btn_text yet still opens the purchase drawer. A purchasable item
        // always shows the price label and opens the drawer.
        if (!item.purchasable && item.link != "") {
            // Non-purchasable goods with link: open chat
            holder.monthlyBtn.setOnClickListener {
                // Only the chat screen is opened; item.link itself is not passed to it.
                val intent = Intent(context, ChatActivity::class.java)
                context.startActivity(intent)
            }
        } else {
            // Otherwise: show purchase drawer
            holder.monthlyBtn.setOnClickListener {
                // The price is passed twice, once as a string and once as its raw value, after the
                // "addon" type tag, the name and, later, the goods id.
                val confirmDrawerFragment = ConfirmDrawerFragment(
                    "addon",
                    item.name,
                    item.price.toString(),
                    item.goods_id,
                    item.traffic_text,
                    item.expire_time_text,
                    item.price
                )
                // The cast throws ClassCastException when the adapter was built with a context
                // that is not a FragmentActivity.
                confirmDrawerFragment.show((context as FragmentActivity).supportFragmentManager, confirmDrawerFragment.tag)
            }
        }

        // Hide other buttons
        holder.quarterlyBtn.visibility = View.GONE
        // monthlyBtn's visibility is never changed here, so it stays as the layout inflates it.
        holder.yearlyBtn.visibility = View.GONE
    }

    /**
     * Looks up each child view once per holder, so onBindViewHolder only assigns values.
     */
    class AddonListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var goodsNameTextView: TextView = v.findViewById(R.id.goodsNameText)
        var goodsTrafficTextView: TextView = v.findViewById(R.id.goodsTrafficText)
        var goodsDaysTextView: TextView = v.findViewById(R.id.goodsDaysText)
        var goodsSpeedTextView: TextView = v.findViewById(R.id.goodsSpeedText)
        var goodsDiscountTextView: TextView = v.findViewById(R.id.goodsDiscountText)
        var goodsExtraTextView: TextView = v.findViewById(R.id.goodsExtraText)
        var goodsRefreshTextView: TextView = v.findViewById(R.id.goodsRefreshText)

        var monthlyBtn: AppCompatButton = v.findViewById(R.id.monthlyBtn)
        var quarterlyBtn: AppCompatButton = v.findViewById(R.id.quarterlyBtn)
        var yearlyBtn: AppCompatButton = v.findViewById(R.id.yearlyBtn)

        var hotLabel: FrameLayout = v.findViewById(R.id.hotLabel)
    }
}
