/*
 * Binds a list of Mirobording entries into rows of image, title and description, with no click
 * handling. Setting items redraws the list, and each bind writes all three views, so recycled rows
 * keep nothing from earlier items.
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
import com.telredor.novosibirsk.app.backend.dto.Mirobording

class MirobordingAdapter(
    val staticContentSource: StaticContentSource,
    val imageLoader: ImageLoader,
) : RecyclerView.Adapter<MirobordingAdapter.ViewHolder>() {

    /**
     * A null list gives zero rows, and each assignment triggers a full redraw.
     */
    var items: List<Mirobording>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mirobording, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Positions index the current items; while items is null this is never reached, because
     * getItemCount then reports zero.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.get(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * Inner so that bind can use the adapter's staticContentSource and imageLoader; the view
     * lookups run once per holder, not on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivMirobording: ImageView = view.findViewById(R.id.iv_mirobording)
        var tvMirobordingTitle: TextView = view.findViewById(R.id.tv_mirobording_title)
        var tvMirobordingDescription: TextView = view.findViewById(R.id.tv_mirobording_description)

        fun bind(item: Mirobording) {
            // Rows without an image show none, not the one of the row bound before.
            item.image?.let { staticContentSource.loadImage(ivMirobording, it, imageLoader) }
                ?: ivMirobording.setImageDrawable(null)

            // Both texts are assigned on every bind, so no text from a recycled row survives.
            tvMirobordingTitle.text = item.title
            tvMirobordingDescription.text = item.description
        }
    }
}
