/*
 * Binds a list of Plan records into product-card rows, each showing name, traffic, speed, optional
 * discount and extra notes, a hot badge and three billing buttons for monthly, quarterly and
 * yearly terms. onBindViewHolder fills every view from the item. Each button's listener opens a
 * ConfirmDrawerFragment for that term with its own plan id, price and day count. context must be a
 * FragmentActivity, because the listeners cast it to one to show the drawer.
 */
package com.misano.squid.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.misano.squid.R
import com.misano.squid.model.Plan
import com.misano.squid.ui.home.ConfirmDrawerFragment

import kotlin.math.roundToInt

class PlanAdapter(private val context: Context, private val items: List<Plan>) :
    RecyclerView.Adapter<PlanAdapter.PlanListViewHolder>() {
    class PlanListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanListViewHolder {
        val v = parent.inflate(R.layout.adapter_product_item, false)

        return PlanListViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PlanListViewHolder, position: Int) {
        val item = items[position]

        holder.goodsNameTextView.text = item.name
        holder.goodsTrafficTextView.text = "每月流量：${item.traffic_text}"
        holder.goodsDaysTextView.text = "套餐时长：30天起"

        // An empty discount_text hides the view. Both branches set visibility because a recycled
        // row may still carry the previous plan's state.
        if (item.discount_text != "") {
            holder.goodsDiscountTextView.text = item.discount_text
            holder.goodsDiscountTextView.visibility = View.VISIBLE
        } else {
            holder.goodsDiscountTextView.visibility = View.GONE
        }

        holder.goodsSpeedTextView.text = "速度：${item.speed_text}"

        // extra_text follows the same empty-means-hidden rule, and for the same recycling reason.
        if (item.extra_text != "") {
            holder.goodsExtraTextView.text = item.extra_text
            holder.goodsExtraTextView.visibility = View.VISIBLE
        } else {
            holder.goodsExtraTextView.visibility = View.GONE
        }

        holder.goodsRefreshTextView.text = "每月重置流量"

        // The hot badge is set both ways so a recycled row never keeps a badge from another plan.
        if (item.is_hot) {
            holder.hotLabel.visibility = View.VISIBLE
        } else {
            holder.hotLabel.visibility = View.GONE
        }

        holder.monthlyBtn.text = "月付 - ￥${item.month_price}"

        // A positive quarter_discount replaces the price with a discount label: the fraction is
        // scaled by 100 and rounded, so 0.85 shows "季付(85折)". Zero or a negative value falls back
        // to the plain quarter price.
        if (item.quarter_discount.toDouble() > 0.0) {
            holder.quarterlyBtn.text = "季付(${(item.quarter_discount.toDouble() * 100).roundToInt()}折)"
        } else {
            holder.quarterlyBtn.text = "季付 - ￥${item.quarter_price}"
        }

        // The yearly button follows the same rule, so 0.8 gives "年付(80折)" and 0 shows year_price.
        if (item.year_discount.toDouble() > 0.0) {
            holder.yearlyBtn.text = "年付(${(item.year_discount.toDouble() * 100).roundToInt()}折)"
        } else {
            holder.yearlyBtn.text = "年付 - ￥${item.year_price}"
        }

        // Each billing button passes the same "plan" tag, name and traffic text but its own price,
        // plan id and duration label. The price goes in twice, once as a string for display and
        // once as the raw value.
        holder.monthlyBtn.setOnClickListener {
            val confirmDrawer = ConfirmDrawerFragment(
                "plan",
                item.name,
                item.month_price.toString(),
                item.month_plan_id,
                item.traffic_text,
                "30天",
                item.month_price
            )
            confirmDrawer.show((context as FragmentActivity).supportFragmentManager, confirmDrawer.tag)
        }

        holder.quarterlyBtn.setOnClickListener {
            val confirmDrawer = ConfirmDrawerFragment(
                "plan",
                item.name,
                item.quarter_price.toString(),
                item.quarter_plan_id,
                item.traffic_text,
                "90天",
                item.quarter_price
            )
            confirmDrawer.show((context as FragmentActivity).supportFragmentManager, confirmDrawer.tag)
        }

        holder.yearlyBtn.setOnClickListener {
            val confirmDrawer = ConfirmDrawerFragment(
                "plan",
                item.name,
                item.year_price.toString(),
                item.year_plan_id,
                item.traffic_text,
                "365天",
                item.year_price
            )
            confirmDrawer.show((context as FragmentActivity).supportFragmentManager, confirmDrawer.tag)
        }
    }
}
