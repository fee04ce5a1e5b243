/*
 * Shows a tabbed catalog pager that cannot be swiped. Its tab labels come from the service tariff
 * list in AccountViewModel, and its action bar title comes from the fragment arguments.
 * newInstance stores the title, onCreate reads it back, and onViewCreated starts observing; each
 * successful result hides the progress bar and builds the pager. setContext must be called before
 * a successful result arrives, because the pager adapter is built from that activity.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.koin.android.ext.android.inject

class PagerCatalogFragment : BaseFragment(R.layout.fragment_pager_catalog) {

    private val viewModel: AccountViewModel by inject()

    /**
     * Assigned only through setContext; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentActivity: FragmentActivity
    private var pagerTitle: String = ""

    fun setContext(fragmentActivity: FragmentActivity) {
        this.fragmentActivity = fragmentActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pagerTitle is only assigned when the argument is non-null; otherwise the title stays
        // empty.
        arguments?.let { args -> args.getString(PAGER_TITLE)?.let { pagerTitle = it } }
    }

    override fun provideActionBarTitle(): String = pagerTitle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initObserver()
    }

    private fun initObserver() {
        // Observing with viewLifecycleOwner ties the subscription to the fragment's view, so
        // updates stop once that view is destroyed.
        viewModel.serviceTariff.observe(
            viewLifecycleOwner,
        ) {
            // Loading and error states, and a success with null data, leave the progress bar
            // showing and the pager empty.
            if (it?.status == Resource.Status.SUCCESS && it.data != null) {
                val tabList = mutableListOf<String>()
                // One tab per tariff, with a blank label when screenTitle is missing, so the tab
                // count always equals the list size; for example, three tariffs give three tabs.
                it.data.forEach {
                    tabList.add(it.screenTitle ?: "")
                }
                initViewPager(tabList)
            }
        }
    }

    private fun initViewPager(tabList: MutableList<String>) {
        requireView().findViewById<ProgressBar>(R.id.pb_pager_catalog).visibility = View.GONE

        // The page count equals the number of tab titles, so every position the mediator asks
        // about has a label in tabList.
        val pagerAdapter = PagerCatalogAdapter(fragmentActivity, tabList.size, pagerTitle)
        requireView().findViewById<ViewPager2>(R.id.vp_pager_catalog).adapter = pagerAdapter
        // The first child of ViewPager2 is its internal RecyclerView; turning off its overscroll
        // removes the edge glow.
        requireView().findViewById<ViewPager2>(R.id.vp_pager_catalog).getChildAt(0).let {
            if (it is RecyclerView) it.overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Swiping is disabled, so pages change only when a tab is selected through the mediator.
        requireView().findViewById<ViewPager2>(R.id.vp_pager_catalog).isUserInputEnabled = false

        val layout: TabLayout = requireView().findViewById(R.id.tl_pager_catalog)
        TabLayoutMediator(
            layout,
            requireView().findViewById<ViewPager2>(R.id.vp_pager_catalog),
        ) { tab, position ->
            tab.text = tabList[position]
        }.attach()
    }

    companion object {
        const val PAGER_TITLE = "pagerTitle"

        @JvmStatic
        fun newInstance(pagerTitle: String?) = PagerCatalogFragment().apply {
            arguments = Bundle().apply { putString(PAGER_TITLE, pagerTitle) }
        }
    }
}
