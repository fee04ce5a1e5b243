/*
 * Lists the service groups from AccountViewModel in a RecyclerView and reports the tapped group to
 * the listener set by the host. The fragment itself is the click listener handed to
 * CatalogServiceAdapter, and onClick maps the clicked row view back to a group through its adapter
 * position. fetchServiceGroup() is called only after the observer is attached.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.ServiceGroup
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import org.koin.android.ext.android.inject

/**
 * The catalog: the service groups; the one tapped opens with its pages.
 */
class CatalogFragment : BaseFragment(R.layout.fragment_catalog), View.OnClickListener {

    interface OnFragmentInteractionListener {
        fun onSelectServiceGroup(item: ServiceGroup)
    }

    private val viewModel: AccountViewModel by inject()
    /**
     * Must be set through setOnInteractionListener before any row is tapped.
     */
    private lateinit var listener: OnFragmentInteractionListener
    private lateinit var adapter: CatalogServiceAdapter

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle(): String = getString(R.string.catalog__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets this fragment as its click listener.
        adapter = CatalogServiceAdapter(this, staticContentSource, imageLoader)
        view.findViewById<RecyclerView>(R.id.rv_catalog).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        viewModel.getServiceGroup().observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(R.id.pb_catalog).isVisible = it?.status == Resource.Status.LOADING
            view.findViewById<TextView>(R.id.tv_catalog_error).isVisible = it?.status == Resource.Status.ERROR
            // Loading and error statuses leave the current items in place.
            if (it?.status == Resource.Status.SUCCESS) adapter.items = it.data
        }
        viewModel.fetchServiceGroup()
    }

    /** The adapter hands over only the tapped row; its position names the group. */
    override fun onClick(view: View) {
        // The view is the row itself, so its adapter position can be looked up. NO_POSITION (-1)
        // makes getOrNull return null, and the tap is ignored.
        val position = requireView().findViewById<RecyclerView>(R.id.rv_catalog).getChildAdapterPosition(view)
        adapter.items?.getOrNull(position)?.let { listener.onSelectServiceGroup(it) }
    }
}
