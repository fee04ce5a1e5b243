/*
 * Feeds a RecyclerView from one mixed list in which Transaction items become tappable operation
 * rows and everything else becomes a day header. The view type is chosen by the item's class, and
 * binding checks both the holder and the item, so a holder and an item of different kinds are left
 * unbound.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Transaction
import com.telredor.novosibirsk.utils.Format

/**
 * Day headers (the date strings) and the transactions under them; only a transaction's row is
 * tapped, and onClick gets its view.
 */
class FinancialDetailAdapter(private val onClick: (View) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Elements are either Transaction or a header string. Any other element is drawn as a day row
     * with empty text.
     */
    var items: List<Any>? = null
        private set

    fun setItems(list: List<Any>) {
        items = list
        // Every row is rebound, with no diffing against the previous list.
        notifyDataSetChanged()
    }

    /**
     * A list that has not been set yet counts as zero rows.
     */
    override fun getItemCount() = items?.size ?: 0

    override fun getItemViewType(position: Int) = if (items?.get(position) is Transaction) TRANSACTION else DAY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TRANSACTION) {
            TransactionViewHolder(inflater.inflate(R.layout.item_financial_detail_transaction, parent, false)).apply {
                // The listener is attached once, when the holder is created, and receives the
                // row's View rather than the item, so the receiver has to map the view back to its
                // position.
                itemView.setOnClickListener(onClick)
            }
        } else {
            DayViewHolder(inflater.inflate(R.layout.item_financial_detail_day, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items?.get(position)
        if (holder is TransactionViewHolder && item is Transaction) {
            val context = holder.itemView.context
            // The purpose's title is used when there is one; otherwise the transaction's reason is
            // shown.
            holder.purpose.text = item.purpose?.title ?: item.reason
            // As on the transaction's sheet: only amounts above zero are green, with a plus
            holder.sum.setTextColor(holder.plainColor)
            // A sum of 150.0 is shown in green in the positive format. A sum of 0 or -30.0 keeps
            // the plain colour and the plain format. A null sum leaves the text empty.
            holder.sum.text = item.sum?.let {
                if (it > 0) {
                    holder.sum.setTextColor(ContextCompat.getColor(context, R.color.font_green))
                    context.getString(R.string.balance_positive_value, Format.currency(it))
                } else {
                    context.getString(R.string.balance_value, Format.currency(it))
                }
            }
        } else if (holder is DayViewHolder) {
            holder.day.text = item as? String
        }
    }

    class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.tv_financial_detail_day)
    }

    class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val purpose: TextView = view.findViewById(R.id.tv_financial_detail_purpose)
        val sum: TextView = view.findViewById(R.id.tv_financial_detail_sum)
        /**
         * Captured when the holder is created, before any binding can turn the text green.
         */
        val plainColor = sum.textColors
    }

    private companion object {
        /**
         * Values returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val DAY = 0
        const val TRANSACTION = 1
    }
}
