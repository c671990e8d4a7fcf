/*
 * Supplies two ViewPager2 pages, the plan list at position 0 and the add-on list at position 1,
 * creating a new fragment whenever the pager asks; any other position throws.
 */
package com.misano.squid.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.misano.squid.ui.home.AddonlistFragment
import com.misano.squid.ui.home.PlanlistFragment

class StorePagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> PlanlistFragment()
            1 -> AddonlistFragment()
            else -> throw IllegalStateException("Unexpected position $position")
        }
    }
}
