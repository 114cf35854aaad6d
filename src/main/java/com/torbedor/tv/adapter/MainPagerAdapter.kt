package com.torbedor.tv.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The main page's tabs: one fragment per position, added before the adapter is attached. */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val fragments = sortedMapOf<Int, Fragment>()

    fun addFragment(position: Int, fragment: Fragment) {
        fragments[position] = fragment
    }

    fun getFragment(position: Int): Fragment? = fragments[position]

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments.getValue(position)
}
