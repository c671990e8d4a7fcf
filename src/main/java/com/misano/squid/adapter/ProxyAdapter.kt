/*
 * Binds a list of Proxy entries to RecyclerView rows, each showing the name, a coloured dot and a
 * delay figure, and highlights the row whose name matches the stored selected node. Binding also
 * starts a background query of each name as a proxy group, so URLTest and Fallback rows may later
 * show their current member in the label. Tapping a row switches the selector for the current
 * tunnel mode on a background coroutine, then closes the hosting activity. updateData swaps the
 * list and the selected name together and redraws every row.
 */
package com.misano.squid.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.internal.ContextUtils
import com.misano.squid.R
import com.misano.squid.common.Global
import com.misano.squid.common.log.Log
import com.misano.squid.core.model.Proxy
import com.misano.squid.core.model.ProxySort
import com.misano.squid.core.model.TunnelState
import com.misano.squid.util.withClash

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProxyAdapter(private val context: Context,var items: List<Proxy>, currentSelectNode : String) : RecyclerView.Adapter<ProxyAdapter.ProxyListViewHolder>() {
    private var currentSelectNode : String = ""
    init {
        this.currentSelectNode = currentSelectNode
    }
    class ProxyListViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var linearLayout : LinearLayout = v.findViewById(R.id.nodeItemLayout)
        var proxyNameView: TextView = v.findViewById(R.id.prefix)
        var delayNumView : TextView = v.findViewById(R.id.delayNum)
        var delayView : ImageView = v.findViewById(R.id.delay)
    }

    /**
     * Replaces the list and the selected name together, then redraws all rows with no per-item
     * diffing, so every visible row is rebound and its group query runs again.
     */
    fun updateData(newItems: List<Proxy>,newSelectNode:String) {
        items = newItems
        currentSelectNode = newSelectNode
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProxyListViewHolder {
        return ProxyListViewHolder(parent.inflate(R.layout.adapter_proxy_item))
    }

    override fun onBindViewHolder(holder: ProxyListViewHolder, position: Int) {
        // 节点延迟显示调整 start
        holder.delayView.setImageDrawable(null)
        // Both delay views are cleared first because holders are reused; the two skipped names
        // below would otherwise keep a previous row's dot and text.
        holder.delayNumView.text = ""
        val delayText: String
        var colorId :Int
        val delay = items[position].delay
        if (items[position].name == "自动选择" || items[position].name == "故障转移") {
            // 自动选择和故障转移的节点，我这里就不测试延迟了
        } else {
            // Colour choice: 0 or 65535 gives a transparent dot, above 2500 gives speed_normal,
            // anything else speed_fast; for example 3000 picks speed_normal and 800 picks
            // speed_fast.
            colorId = if (delay == 0 || delay == 65535) {
                // now ping表现值为0 或者 65535 时，ping值为undefined
                R.color.speed_transparent
            } else if (delay > 2500) {
                R.color.speed_normal
            } else {
                R.color.speed_fast
            }
            val ic: Drawable? =
                holder.delayView.context.getDrawable(R.drawable.ic_dot)
            ic!!.setTint(holder.delayView.context.getColor(colorId))
            holder.delayView.setImageDrawable(ic)
            // The figure is the delay divided by 10 with integer division, so a delay of 1234
            // shows as "123ms".
            delayText = if (delay == 0 || delay == 65535) {
                ""
            } else {
                "${items[position].delay / 10}ms"
            }
            holder.delayNumView.text = delayText
        }
        // 节点延迟显示调整 end
        // 代理组名称显示调整 start
        val name = items[position].name
        Global.launch(Dispatchers.IO) {
            withClash {
                //只对代理组进行操作
                val data = queryProxyGroup(name, ProxySort.Default)
                // Only URLTest and Fallback groups get their current member appended, as "name (
                // now )". The lookup is async and posts to the UI thread, so it overwrites the
                // plain name set below, unless the holder has since been bound to another row.
                if (data.type == "URLTest" || data.type == "Fallback") {
                    //对url-test类型进行动态修改
                    Log.d("proxyGroupType: ${data.type},proxyGroupNow: ${data.now} ")
                    val activity = ContextUtils.getActivity(context)
                    activity?.runOnUiThread {
                        // run on UI Thread
                        if (holder.proxyNameView.text.toString() == name) holder.proxyNameView.text = name+" ( "+data.now+" )"
                    }
                }
            }
        }
        // 代理组名称显示调整 end
        holder.proxyNameView.text = items[position].name
        // The highlight compares names only, so every proxy with the selected name is drawn black,
        // and all other rows get the alternate colour.
        if(items[position].name==this.currentSelectNode){
            holder.linearLayout.background = ColorDrawable(Color.BLACK)
        }else{
            holder.linearLayout.background = ColorDrawable(0xd9000000.toInt())
        }
        // 点击列表中的点时，会设置当前选中的Item
        holder.linearLayout.setOnClickListener{
            Global.launch(Dispatchers.IO) {
                withClash {
                    // Rule mode patches the SELECT group and Global mode the GLOBAL group with
                    // this row's name; any other mode shows a toast and returns early, so the
                    // activity stays open.
                    when(queryTunnelState().mode){
                        TunnelState.Mode.Rule ->{patchSelector("SELECT",name)}
                        TunnelState.Mode.Global -> {patchSelector("GLOBAL",name)}
                        else -> {
                            ContextUtils.getActivity(context)?.runOnUiThread {
                                Toast.makeText(context, "软件内部错误，请联系客服", Toast.LENGTH_SHORT).show()
                            }
                            return@withClash
                        }
                    }
                    // Reached only after a successful patch branch, closing the screen once the
                    // choice has been sent.
                    val activity = ContextUtils.getActivity(context)
                    activity?.finish()
                }
            }

        }

    }

    override fun getItemCount(): Int = items.size

}
