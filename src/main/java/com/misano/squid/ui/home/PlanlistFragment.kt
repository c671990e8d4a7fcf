/*
 * Shows the plan list fetched from the remote API, with veiled placeholder rows while loading and
 * a no-data panel when there is nothing to show. The savedItems cache lets a recreated view show
 * the last plans at once. onResume re-veils when nothing is cached, then requests products; the
 * callback swaps the adapter, toggles list and panel visibility and unveils. onPause puts an
 * unloaded screen back into the veiled state so it shows loading when the user returns.
 */
package com.misano.squid.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.adapter.PlanAdapter
import com.misano.squid.common.log.Log
import com.misano.squid.model.Plan
import com.skydoves.androidveil.VeilRecyclerFrameView

class PlanlistFragment : Fragment(){
    /**
     * Last non-empty plan list from getProducts, kept while the fragment instance lives; empty
     * means nothing has loaded yet.
     */
    var savedItems: List<Plan> = emptyList()
    lateinit var planRecycleView: VeilRecyclerFrameView
    lateinit var planListNoDataView : LinearLayout


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = layoutInflater.inflate(R.layout.fragment_planlist, container, false)
        planRecycleView = view.findViewById<VeilRecyclerFrameView>(R.id.planListMainPart)
        planListNoDataView = view.findViewById<LinearLayout>(R.id.planListNoDataPart)
        planRecycleView.setLayoutManager(LinearLayoutManager(context))
        // Five placeholder rows stay veiled until the getProducts callback calls unVeil.
        planRecycleView.addVeiledItems(5)
        planRecycleView.veil()

        // Picks the initial state from the cache: cached plans fill the list, otherwise the
        // no-data panel shows until onResume re-veils.
        if (isAdded) {
            if (savedItems.isNotEmpty()) {
                planRecycleView.setAdapter(PlanAdapter(requireContext(), savedItems))
                planRecycleView.visibility = View.VISIBLE
                planListNoDataView.visibility = View.GONE

            } else {
                planRecycleView.visibility = View.GONE
                planListNoDataView.visibility = View.VISIBLE
            }
        } else {
            Log.w("PlanlistFragment is not added")
        }

        return view
    }
    override fun onResume() {
        super.onResume()
        //当返回之前的planlistFragment时 还处于加载状态 所以要veil
        if (savedItems.isEmpty()){
            planRecycleView.veil()
            planRecycleView.visibility = View.VISIBLE
            planListNoDataView.visibility = View.GONE
        }

        // On error the cache is shown with a toast; a non-empty response replaces both adapter and
        // cache; a null or empty response shows the no-data panel but keeps the old cache.
        MainApplication.remoteApi.getProducts { response, e ->
            if (e != null) {
                // requireContext throws once the fragment is detached, so each branch checks
                // isAdded first.
                if (isAdded) {
                    Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                    if (savedItems.isNotEmpty()) {
                        planRecycleView.setAdapter(PlanAdapter(requireContext(), savedItems))
                        planRecycleView.visibility = View.VISIBLE
                        planListNoDataView.visibility = View.GONE

                    } else {
                        planRecycleView.visibility = View.GONE
                        planListNoDataView.visibility = View.VISIBLE
                    }
                } else {
                    Log.w("PlanlistFragment is not added")
                }
            } else {
                if (isAdded) {
                    if (response != null && response.plans.isNotEmpty()) {
                        planRecycleView.setAdapter(PlanAdapter(requireContext(), response.plans))
                        savedItems = response.plans
                        planRecycleView.visibility = View.VISIBLE
                        planListNoDataView.visibility = View.GONE
                    } else {
                        planRecycleView.visibility = View.GONE
                        planListNoDataView.visibility = View.VISIBLE

                    }

                }else{
                    Log.w("PlanlistFragment is not added")
                }

            }
            // Placed outside all branches so placeholders are removed whether the request failed,
            // was empty or succeeded.
            planRecycleView.unVeil()
        }
    }



    override fun onPause() {
        super.onPause()
        //当去往之后的planlist是要中veil肯定是veil好的
        //之前的状态要恢复成未加载状态 便于用户的到loading状态
        //只有在未加载完初始的状态时 才会执行
        if (savedItems.isEmpty()){
            planRecycleView.veil()
            planRecycleView.visibility = View.VISIBLE
            planListNoDataView.visibility = View.GONE
        }
    }
}
