/*
 * Shows a list of Tariff entries as rows, each with an image fetched through StaticContentSource,
 * a title, a description and a monthly fee, and reports a tapped row to the listener. Assigning
 * items redraws the whole list. ViewHolder is an inner class so that bind can reach the adapter's
 * content source and image loader.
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
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.utils.Format

class ImageVerticalAdapter(
    var listener: OnItemClickListener,
    val staticContentSource: StaticContentSource,
    val imageLoader: ImageLoader,
) :
    RecyclerView.Adapter<ImageVerticalAdapter.ViewHolder>() {

    /**
     * A null list and an empty list both give zero rows, and every assignment redraws all rows.
     */
    var items: List<Tariff>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_catalog_tariff_vertical_image, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * The listener is read at bind time, so replacing the listener field only affects rows bound
     * after the change.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.get(position)?.let { tariff ->
            holder.bind(tariff, listener)
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val viewContext = view.context

        var ivItemTariff: ImageView = view.findViewById(R.id.iv_item_tariff)
        var tvItemTariffTitle: TextView = view.findViewById(R.id.tv_item_tariff_vertical_image_title)
        var tvItemTariffDescription: TextView = view.findViewById(R.id.tv_item_tariff_vertical_image_description)
        var tvItemTariffMonthlyFee: TextView = view.findViewById(R.id.tv_item_tariff_vertical_image_monthly_fee)

        fun bind(item: Tariff, listener: OnItemClickListener?) {
            // The click handler is set again on every bind, so a recycled row reports its current
            // tariff and not the one it showed before.
            view.setOnClickListener { listener?.onItemClick(item) }

            staticContentSource.loadImage(
                ivItemTariff,
                item.contentUrl,
                imageLoader,
                R.drawable.ic_catalog_placeholder_horizontal,
            )

            tvItemTariffTitle.text = item.title
            tvItemTariffDescription.text = item.description
            // When monthlyFee is null the string is formatted with the number 0 instead of a
            // Format.currency result; for example, a fee of 450 gives Format.currency(450), while
            // a missing fee gives 0.
            tvItemTariffMonthlyFee.text = viewContext.getString(
                R.string.cost_per_month_value,
                item.monthlyFee?.let { Format.currency(it) } ?: 0,
            )
        }
    }
}
