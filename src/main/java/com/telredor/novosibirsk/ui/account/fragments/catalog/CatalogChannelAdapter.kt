/*
 * RecyclerView adapter for a list of TV channels. setItems replaces the whole list, and each row
 * shows the channel's title and a logo loaded through the shared static content source and image
 * loader.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.StaticContentSource
import com.telredor.novosibirsk.app.backend.dto.TvChannel

/**
 * A TV tariff's channels: each one's logo (a placeholder while it has none) and title.
 */
class CatalogChannelAdapter(
    val staticContentSource: StaticContentSource,
    val imageLoader: ImageLoader,
) : RecyclerView.Adapter<CatalogChannelAdapter.ViewHolder>() {

    private var items: List<TvChannel> = emptyList()

    fun setItems(items: List<TvChannel>) {
        this.items = items
        // The whole list is redrawn on each replacement.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_catalog_channel, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count follows the list last passed to setItems.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivChannel: ImageView = view.findViewById(R.id.iv_catalog_channel)
        private val tvChannelTitle: TextView = view.findViewById(R.id.tv_catalog_channel_title)

        fun bind(item: TvChannel) {
            // Reset first because holders are reused: without it, a channel with no contentUrl
            // would keep the previous row's logo.
            ivChannel.setImageResource(R.drawable.ic_catalog_channel_placeholder)
            // The image loader comes from the adapter, so every row uses the same loader.
            item.contentUrl?.let { staticContentSource.loadImage(ivChannel, it, imageLoader) }
            tvChannelTitle.text = item.title
        }
    }
}
