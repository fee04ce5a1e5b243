/*
 * Lists tariffs as horizontal cards that show each tariff's title and its monthly fee, formatted
 * into a per-month string. Tapping a card reports the tariff bound to it through
 * OnItemClickListener.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.utils.Format

/**
 * The listener is read on every bind, so replacing it affects every row bound afterwards.
 */
class HorizontalAdapter(var listener: OnItemClickListener) :
    RecyclerView.Adapter<HorizontalAdapter.ViewHolder>() {

    var items: List<Tariff>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catalog_tariff_horizontal, parent, false)
        )
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null items list or a null entry skips binding, and the recycled card keeps its old
        // text and click handler.
        items?.get(position)?.let { holder.bind(it, listener) }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The context is kept so bind can read the per-month string resource.
         */
        private val viewContext: Context = view.context

        var tvItemTariffTitle: TextView =
            view.findViewById<TextView>(R.id.tv_item_tariff_horizontal_title)

        var tvItemTariffMonthlyFee: TextView =
            view.findViewById<TextView>(R.id.tv_item_tariff_horizontal_monthly_fee)

        fun bind(item: Tariff, listener: OnItemClickListener?) {
            // The click handler is set again on each bind so a recycled card reports the tariff it
            // now shows.
            view.setOnClickListener { listener?.onItemClick(item) }
            tvItemTariffTitle.text = item.title
            // Falls back to 0 when there is no fee
            tvItemTariffMonthlyFee.text =
                viewContext.getString(R.string.cost_per_month_value, item.monthlyFee?.let { Format.currency(it) } ?: 0)
        }
    }

}
