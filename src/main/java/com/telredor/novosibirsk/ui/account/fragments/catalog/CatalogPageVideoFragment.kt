/*
 * Builds the video tariff catalog page from the view model's tariffVideo data, one titled section
 * per tariff group. On SUCCESS or ERROR the progress bar is hidden. Each group that has tariffs
 * gets its own inflated section with a vertical list driven by VerticalAdapter. When no group has
 * tariffs, or on ERROR, the scroll content is swapped for a panel whose button goes back. A tap on
 * a row comes back through onItemClick and is passed to the listener, which must be set with
 * setOnInteractionListener before any tap.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import org.koin.android.ext.android.inject

/**
 * Acts as the OnItemClickListener for every VerticalAdapter it creates, so taps in all sections go
 * through onItemClick.
 */
class CatalogPageVideoFragment : BaseFragment(R.layout.fragment_catalog_page_video),
    OnItemClickListener {

    override fun provideActionBarTitle(): String = ""

    /**
     * The view model is resolved lazily by Koin on first access, here when observation starts in
     * onViewCreated.
     */
    private val viewModel: AccountViewModel by inject()

    interface OnFragmentInteractionListener {
        fun onSelectTariff(item: Tariff)
    }

    /**
     * Because this is lateinit, a tap before setOnInteractionListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserveTariffVideo()
    }

    private fun initObserveTariffVideo() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed, and
        // a recreated view receives the latest value again.
        viewModel.tariffVideo.observe(viewLifecycleOwner, { result ->
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_catalog_page_video).isVisible = false
                    val list = result.data
                    if (list != null) {

                        // A list without tariffs in any group shows the no-tariff panel. Null data
                        // on SUCCESS only hides the progress bar and adds no sections.
                        if (list.all { it.tariffList.isNullOrEmpty() }) {
                            showNoTariff()
                        } else {
                            list.forEach {
                                // Groups with a null or empty tariffList add no section.
                                if (!it.tariffList.isNullOrEmpty()) {
                                    // Each tariff's address is overwritten with its group
                                    // description before the list is bound. For example, group "A"
                                    // with two tariffs gives both tariffs the address "A".
                                    it.tariffList?.forEach { tariff ->
                                        tariff.address = it.description
                                    }
                                    // The section is inflated without a parent and attached only
                                    // by the addView below. Sections appear in the order of the
                                    // groups in the list.
                                    val layout = layoutInflater.inflate(
                                        R.layout.view_catalog_page_video_list,
                                        null
                                    )
                                    layout.findViewById<AppCompatTextView>(R.id.tv_catalog_page_video_list).text =
                                        it.description
                                    val rv =
                                        layout.findViewById<RecyclerView>(R.id.rv_catalog_page_video_list)
                                    initRecyclerView(rv, it.tariffList)

                                    requireView().findViewById<LinearLayoutCompat>(R.id.ll_catalog_page_container_video)
                                        .addView(layout)
                                }
                            }
                        }
                    }
                }
                // An error shows the same no-tariff panel as an all-empty result.
                Resource.Status.ERROR -> {
                    requireView().findViewById<ProgressBar>(R.id.pb_catalog_page_video).isVisible = false
                    showNoTariff()
                }
                else -> {
                }
            }
        })
    }

    /**
     * Hides the scrolling catalog and shows the done panel in its place. Its button calls
     * onBackPressed on the host activity, if it is still attached.
     */
    private fun showNoTariff() {
        requireView().findViewById<NestedScrollView>(R.id.nsv_catalog_page_video).isVisible = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_catalog_page_video_done).isVisible = true
        requireView().findViewById<Button>(R.id.btn_catalog_page_video_request_done).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Each section gets its own layout manager and adapter. Items are set after the adapter is
     * attached, and the setter refreshes the list.
     */
    private fun initRecyclerView(rv: RecyclerView, list: List<Tariff>?) {
        rv.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
        val adapter = VerticalAdapter(this)
        rv.adapter = adapter
        adapter.items = list
    }

    override fun onItemClick(item: Tariff) {
        listener.onSelectTariff(item)
    }
}
