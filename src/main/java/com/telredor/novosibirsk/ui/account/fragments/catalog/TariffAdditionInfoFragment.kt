/*
 * Displays one tariff's title and TV channels full-screen, closing when the dismiss card is
 * tapped. newInstance stores the Parcelable tariff in the arguments, and onCreate reads it into
 * tariff. onViewCreated then wires dismissal and calls inflateChannel, which attaches the channel
 * list layout and feeds the channels to a four-column CatalogChannelAdapter grid.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.app.backend.dto.TvChannel
import com.telredor.novosibirsk.ui.BaseFullscreenFragment

@Analytics(Screen.kTariffAdditionScreen)
class TariffAdditionInfoFragment: BaseFullscreenFragment() {

    companion object {
        private const val TARIFF = "tariff"
        @JvmStatic
        fun newInstance(tariff: Tariff) = TariffAdditionInfoFragment().apply {
            arguments = Bundle().also {
                it.putParcelable(TARIFF, tariff)
            }
        }
    }

    private lateinit var tariff: Tariff


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is absent, tariff stays uninitialized and the read in inflateChannel
        // throws.
        arguments?.getParcelable<Tariff>(TARIFF)?.let { tariff ->
            this.tariff = tariff
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_tariff_addition_info,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CardView>(R.id.cv_tariff_add_dismiss).setOnClickListener {
            dismiss()
        }
        // Called here because inflateChannel needs requireView to find the container.
        inflateChannel()
    }

    private fun inflateChannel() {
        val channelLayout = layoutInflater.inflate(R.layout.view_catalog_channel_list, null)
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_tariff_add_info_container).addView(channelLayout)
        // A null or blank title leaves the title view at its layout-defined visibility.
        tariff.title?.let {
            if(it.isNotBlank()) {
                val tv = channelLayout.findViewById<AppCompatTextView>(R.id.tv_catalog_channel_list_title)
                tv.text = it
                tv.visibility = View.VISIBLE
            }
        }
        // With null channels the grid gets no adapter and stays empty.
        tariff.tvChannels?.let { channels ->
            val rv : RecyclerView = channelLayout.findViewById(R.id.rv_catalog_channel_list)
            initChannelRv(rv, channels)
        }

    }

    private fun initChannelRv(rv: RecyclerView, list: List<TvChannel>) {
        // Four per row, so 10 channels take three rows with 2 in the last.
        rv.layoutManager = GridLayoutManager(context, 4)
        val adapter = CatalogChannelAdapter(
            staticContentSource,
            imageLoader
        )
        rv.adapter = adapter
        adapter.setItems(list)
    }

}
