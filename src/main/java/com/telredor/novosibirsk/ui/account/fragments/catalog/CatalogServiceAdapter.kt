/*
 * Shows service groups in a RecyclerView and picks a vertical or horizontal card layout for each
 * group from its listType. Assigning items replaces the whole list and redraws every row. Every
 * card's root view gets the same shared click listener when its holder is created. Binding fills
 * in the title and description and loads the group image through staticContentSource, with a
 * placeholder that matches the layout.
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
import com.telredor.novosibirsk.app.backend.dto.ServiceGroup
import com.telredor.novosibirsk.utils.CatalogTypeList

/**
 * The listener is read only when a holder is created, so assigning a new one later affects only
 * cards created after that.
 */
class CatalogServiceAdapter(
    var listener: View.OnClickListener,
    val staticContentSource: StaticContentSource,
    val imageLoader: ImageLoader
) : RecyclerView.Adapter<CatalogServiceAdapter.BaseViewHolder<*>>() {
    /**
     * These values are the view types returned by getItemViewType and checked in
     * onCreateViewHolder.
     */
    companion object {
        private const val TYPE_VERTICAL = 0
        private const val TYPE_HORIZONTAL = 1
    }

    var items: List<ServiceGroup>? = null
        set(value) {
            field = value
            // Every assignment, including null, refreshes the whole list. Null gives a count of
            // zero.
            notifyDataSetChanged()
        }

    /**
     * Any view type other than TYPE_VERTICAL builds a horizontal card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return if (viewType == TYPE_VERTICAL) {
            VerticalViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_catalog_service_vertical, parent, false)
                    .apply { setOnClickListener(listener) }
            )
        } else {
            HorizontalViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_catalog_service_horizontal, parent, false)
                    .apply { setOnClickListener(listener) }
            )
        }
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // Nothing is bound when items is null or the entry is null, so a recycled card keeps its
        // previous content.
        items?.get(position)?.let {
            when (holder) {
                is VerticalViewHolder -> holder.bind(it)
                is HorizontalViewHolder -> holder.bind(it)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        // Only a listType equal to CatalogTypeList.VERTICAL.value selects the vertical layout. A
        // null item, or any other value, falls to horizontal.
        return if (item?.listType == CatalogTypeList.VERTICAL.value) TYPE_VERTICAL else TYPE_HORIZONTAL
    }

    /**
     * This shared base type lets onCreateViewHolder return either holder. onBindViewHolder tells
     * them apart with is checks.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    inner class VerticalViewHolder(view: View) : BaseViewHolder<ServiceGroup>(view) {

        var ivService: ImageView =
            view.findViewById(R.id.iv_service_vertical)

        var tvTitle: TextView =
            view.findViewById(R.id.tv_service_vertical_title)

        var tvDescription: TextView =
            view.findViewById(R.id.tv_service_vertical_description)

        override fun bind(item: ServiceGroup) {
            tvTitle.text = item.title
            tvDescription.text = item.description
            // The placeholder is the vertical drawable, to match this layout.
            staticContentSource.loadImage(ivService, item.contentUrl, imageLoader, R.drawable.ic_catalog_placeholder_vertical)
        }
    }

    inner class HorizontalViewHolder(view: View) : BaseViewHolder<ServiceGroup>(view) {

        var ivService: ImageView =
            view.findViewById(R.id.iv_service_horizontal)

        var tvTitle: TextView =
            view.findViewById(R.id.tv_service_horizontal_title)

        var tvDescription: TextView =
            view.findViewById(R.id.tv_service_horizontal_description)

        override fun bind(item: ServiceGroup) {
            tvTitle.text = item.title
            tvDescription.text = item.description
            // Same steps as the vertical holder, but with the horizontal placeholder drawable.
            staticContentSource.loadImage(ivService, item.contentUrl, imageLoader, R.drawable.ic_catalog_placeholder_horizontal)
        }
    }
}
