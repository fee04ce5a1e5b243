/*
 * Shows tariffs as vertical catalog rows with title, description and monthly fee, and reports row
 * taps to listener. Assigning items redraws every row, and a null list yields zero rows. Each
 * ViewHolder finds its three text views once, and bind refills them and sets the click handler for
 * the tariff at that position.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Tariff
import com.telredor.novosibirsk.utils.Format

class VerticalAdapter(var listener: OnItemClickListener) : RecyclerView.Adapter<VerticalAdapter.ViewHolder>() {

    /**
     * Assign a new list instead of mutating the current one, since only the setter triggers a
     * redraw.
     */
    var items: List<Tariff>? = null
        set(value) {
            field = value
            notifyDataSetChanged() // метод родительского класса
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catalog_tariff_vertical, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.get(position)?.let {
            holder.bind(it, listener)
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val viewContext: Context = view.context
        var tvItemTariffTitle: TextView = view.findViewById(R.id.tv_item_tariff_vertical_title)
        var tvItemTariffDescription: TextView = view.findViewById(R.id.tv_item_tariff_vertical_description)
        var tvItemTariffMonthlyFee: TextView = view.findViewById(R.id.tv_item_tariff_vertical_monthly_fee)

        fun bind(item: Tariff, listener: OnItemClickListener?) {

            // Re-set on every bind so a recycled row reports its current tariff.
            view.setOnClickListener {
                if (listener != null) {
                    listener.onItemClick(item)
                }
            }
            tvItemTariffTitle.text = item.title
            //устанавливаем описание, для услуг 514 и 666 - из HTML
            tvItemTariffDescription.text = when(item.serviceId) {
                ServiceId.ANTIVIRUS -> {
                    Html.fromHtml(item.avDescription)
                }
                ServiceId.PEERSTV -> {
                    Html.fromHtml(item.description)
                }
                else -> {
                    item.description
                }
            }

            // PASC rows get an empty fee; others fill cost_per_month_value with the
            // currency-formatted fee, or 0 when monthlyFee is null.
            tvItemTariffMonthlyFee.text = if (item.serviceId != ServiceId.PASC) viewContext.getString(
                R.string.cost_per_month_value,
                item.monthlyFee?.let { Format.currency(it) } ?: 0
            ) else ""
        }
    }
}
