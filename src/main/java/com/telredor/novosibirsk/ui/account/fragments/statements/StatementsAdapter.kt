/*
 * Binds StatementModel rows and keeps one piece of UI state in the models themselves: isExpanded.
 * A tap flips it, redraws that row and reports the statement through onOpen; the delete button
 * reports through onDelete. The fragment carries out both actions; the adapter only reads the
 * models and flips that flag.
 */
package com.telredor.novosibirsk.ui.account.fragments.statements

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.model.StatementModel
import com.telredor.novosibirsk.utils.Format
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime

/**
 * Statements with title and date; a tap opens or closes the body, unread ones stand out.
 */
class StatementsAdapter(
    private val onOpen: (StatementModel) -> Unit,
    private val onDelete: (StatementModel) -> Unit
) : RecyclerView.Adapter<StatementsAdapter.ViewHolder>() {

    private var items: List<StatementModel> = emptyList()

    /**
     * A statement keeps its opened body when the list comes again.
     */
    fun setItems(statements: List<StatementModel>) {
        // Ids of the statements open now. Example: old list with id 5 expanded, new list with ids
        // 5 and 6: 5 opens again, 6 stays closed.
        val expanded = items.filter { it.isExpanded }.map { it.id }.toSet()
        // Every new model's flag is set, so a statement no longer in the set is closed even if it
        // came in open.
        statements.forEach { it.isExpanded = it.id in expanded }
        items = statements
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_statement, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val statement = items[position]
        holder.title.text = statement.title
        holder.title.setTypeface(null, if (statement.isRead) Typeface.NORMAL else Typeface.BOLD)
        // statement.date must parse as an offset date-time; anything else throws while binding.
        holder.date.text = Format.date(DateTimeUtils.toDate(OffsetDateTime.parse(statement.date).toInstant()))
        holder.body.text = statement.body
        holder.body.visibility = if (statement.isExpanded) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            statement.isExpanded = !statement.isExpanded
            // adapterPosition is read at tap time, not the bound position, so the right row
            // redraws after the list shifts.
            notifyItemChanged(holder.adapterPosition)
            // Reported on closing as well as opening; the fragment decides what to do.
            onOpen(statement)
        }
        holder.delete.setOnClickListener { onDelete(statement) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_statement_title)
        val date: TextView = view.findViewById(R.id.tv_statement_date)
        val body: TextView = view.findViewById(R.id.tv_statement_body)
        val delete: View = view.findViewById(R.id.btn_statement_delete)
    }
}
