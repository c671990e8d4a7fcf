/*
 * Shows the add-on list in a veiled recycler view, switching to an empty-state layout when there
 * is nothing to list. Each resume fetches products from the remote API and caches a non-empty
 * result in savedItems, which outlives view recreation so onCreateView can show it at once. On
 * fetch errors a toast appears and the cached list is shown again; the veil is lifted once the
 * callback finishes.
 */
package com.misano.squid.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.misano.squid.MainApplication
import com.misano.squid.R
import com.misano.squid.adapter.AddonAdapter
import com.misano.squid.common.log.Log
import com.misano.squid.model.Addon
import com.skydoves.androidveil.VeilRecyclerFrameView

class AddonlistFragment : Fragment() {
    lateinit var addonRecycleView: VeilRecyclerFrameView
    lateinit var addonListNoDataView: LinearLayout
    /**
     * Holds the last non-empty add-on list from a successful fetch and stays empty until then, so
     * every fallback path takes the no-data branch.
     */
    var savedItems = listOf<Addon>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = layoutInflater.inflate(R.layout.fragment_addonlist, container, false)
        addonRecycleView = view.findViewById(R.id.addonListMainPart)
        addonListNoDataView = view.findViewById(R.id.addonListNoDataPart)
        // Starts with five veiled placeholder rows so a loading state shows before any data
        // arrives.
        with(addonRecycleView) {
            setLayoutManager(LinearLayoutManager(this@AddonlistFragment.context))
            addVeiledItems(5)
            veil()
        }
        if (isAdded) {
            // With cached items the list shows at once; otherwise the no-data layout shows until
            // onResume re-veils the list.
            if (savedItems.isNotEmpty()) {
                addonRecycleView.setAdapter(AddonAdapter(requireContext(), savedItems))
                addonRecycleView.isVisible = true
                addonListNoDataView.isVisible = false

            } else {
                addonRecycleView.isVisible = false
                addonListNoDataView.isVisible = true

            }
        } else Log.w("AddonlistFragment is not added")
        return view
    }

    override fun onResume() {
        super.onResume()

        // Without cached data, shows the veiled placeholders while the request runs, in place of
        // the no-data layout left by onCreateView.
        if (savedItems.isEmpty()) {
            addonRecycleView.veil()
            addonRecycleView.isVisible = true
            addonListNoDataView.isVisible = false
        }

        MainApplication.remoteApi.getProducts { response, e ->
            if (e != null) {
                if (isAdded) {
                    Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
                    if (savedItems.isNotEmpty()) {
                        addonRecycleView.setAdapter(AddonAdapter(requireContext(), savedItems))
                        addonRecycleView.isVisible = true
                        addonListNoDataView.isVisible = false
                    } else {
                        addonRecycleView.isVisible = false
                        addonListNoDataView.isVisible = true
                    }
                } else Log.w("AddonlistFragment is not added")
            } else if (isAdded) {
                // A null response and an empty addons list both count as no data, and savedItems
                // keeps its previous value.
                if (response == null || response.addons.isEmpty()) {
                    addonRecycleView.isVisible = false
                    addonListNoDataView.isVisible = true
                } else {
                    addonRecycleView.setAdapter(AddonAdapter(requireContext(), response.addons))
                    savedItems = response.addons
                    addonRecycleView.isVisible = true
                    addonListNoDataView.isVisible = false
                }
            } else Log.w("AddonlistFragment is not added")
            // Runs on every outcome, including when the fragment is no longer added.
            addonRecycleView.unVeil()
        }


    }

    override fun onPause() {
        super.onPause()
        // Re-veils while nothing is cached, so the next resume starts from the loading state.
        if (savedItems.isEmpty()) {
            addonRecycleView.veil()
            addonRecycleView.isVisible = true
            addonListNoDataView.isVisible = false

        }
    }
}
