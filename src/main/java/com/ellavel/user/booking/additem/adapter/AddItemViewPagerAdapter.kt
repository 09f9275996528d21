/*
 * Builds the pager's tab fragments, making a new fragment for each position and passing every tab
 * the same AddItemLocationInfo.
 */
package com.ellavel.user.booking.additem.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ellavel.user.booking.additem.fragment.FewItemsFragment
import com.ellavel.user.booking.additem.fragment.HouseHoldsFragment
import com.ellavel.user.booking.additem.model.AddItemLocationInfo

class AddItemViewPagerAdapter( private val myContext: Context, fm:FragmentManager, internal var totalTabs: Int,
                               var itemLocationInfo:AddItemLocationInfo) : FragmentPagerAdapter(fm) {
    // this is for fragment tabs
    override fun getItem(position: Int): Fragment {

        // Position 0 yields a FewItemsFragment and position 1 a HouseHoldsFragment.
        when (position) {
            0 -> {
                return FewItemsFragment(itemLocationInfo)
            }
            1 -> {
                return HouseHoldsFragment(itemLocationInfo)
            }
            else -> {
                // Positions beyond 1, such as 2 when totalTabs is 3, also get a FewItemsFragment.
                return FewItemsFragment(itemLocationInfo)
            }
        }
    }
    // this counts total number of tabs
    override fun getCount(): Int {
        // Changing totalTabs changes how many positions the pager asks getItem for.
        return totalTabs
    }
}
