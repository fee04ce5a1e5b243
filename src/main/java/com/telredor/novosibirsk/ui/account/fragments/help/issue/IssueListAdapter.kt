/*
 * Lists support requests in a RecyclerView. Assigning issues replaces the whole list and redraws
 * every row. Every row reports clicks to the one listener given to the constructor. Each holder
 * fills its text views whenever its request is set.
 */
package com.telredor.novosibirsk.ui.account.fragments.help.issue

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.utils.issueTypeToString

class IssueListAdapter(
    var context: Context,
    var onClickListener: View.OnClickListener
) : RecyclerView.Adapter<IssueListAdapter.IssueItem>() {
    /**
     * A null list counts as zero rows. notifyDataSetChanged redraws everything on each assignment.
     */
    var issues: List<Request>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IssueItem =
        IssueItem(LayoutInflater.from(context).inflate(R.layout.item_issue, parent, false))
            .apply {
                // The same listener serves all rows and receives the clicked row's view.
                containerView.setOnClickListener(onClickListener)
            }

    override fun onBindViewHolder(holder: IssueItem, position: Int) {
        // Called only for positions below getItemCount, so it does not run while issues is null.
        holder.request = issues?.get(position)
    }

    override fun getItemCount(): Int =
        issues?.size ?: 0

    class IssueItem(val containerView: View): RecyclerView.ViewHolder(containerView) {

        var request: Request? = null
            set(value) {
                field = value
                value?.let {
                    // Requests without a key show a fixed fallback text. The issueTargetDate view
                    // shows the status title, or "" when there is none.
                    issueId.text = it.issueKey ?: "Новое обращение"
                    issueTargetDate.text = it.status?.title?: ""
                    issueTheme.text = issueTypeToString(it.type)
                    issueBody.text = it.description
                }
            }

        /**
         * The request setter runs only on assignment after construction, so these views are
         * already found by the time it uses them.
         */
        var issueId: TextView = itemView.findViewById(R.id.issue_id)
        var issueTargetDate: TextView = itemView.findViewById(R.id.issue_target_date)
        var issueTheme: TextView = itemView.findViewById(R.id.issue_theme)
        var issueBody: TextView = itemView.findViewById(R.id.issue_body)

    }
}
