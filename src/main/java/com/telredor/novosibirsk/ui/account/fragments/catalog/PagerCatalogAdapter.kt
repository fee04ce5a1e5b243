/*
 * ViewPager2 adapter that creates count pages, each a CatalogPageFragment for its position that
 * carries the group title. FragmentStateAdapter recreates pages when needed, so all page data must
 * come from these arguments.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pages of a service group, one per ServiceTariff. They live in the activity's fragment
 * manager, where the activity hands them their listener, and keep the group's title in the
 * toolbar.
 */
class PagerCatalogAdapter(
    fragmentActivity: FragmentActivity,
    private val count: Int,
    private val pagerTitle: String
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = count

    override fun createFragment(position: Int): Fragment =
        CatalogPageFragment.newInstance(position, pagerTitle, true)
}
