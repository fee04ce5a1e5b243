/*
 * Builds a list of subscription cards inside the given layout from a list of Addresub entries.
 * fill clears the layout and then adds one expandable group card for each Addresub that has an
 * address, or one flat card for each Subming of an entry without one. A group card inflates a
 * child row for each of its Submings when it expands and removes those rows when it collapses.
 * Each state change is reported to SubViewModel, so fill can restore the expanded state on its
 * next run. Clicking any Subscription card or row passes its Subming to Listener.
 */
package com.telredor.novosibirsk.ui.account

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Addresub
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.utils.Format

class SubscriptionInfo(val context: Context, val subViewModel: SubViewModel,
                       val layout: LinearLayoutCompat, val listener: Listener) {
    interface Listener {
        fun onSubscriptionSelected(subming: Subming)
    }

    interface SubViewModel {
        fun isAddresubExpanded(addresub: Addresub): Boolean
        fun setAddresubExpanded(addresub: Addresub, isExpanded: Boolean)
    }

    /**
     * Every inflated layout must contain all eight ids, because the lookups are assigned to
     * non-null types. The red line stays hidden until a group expands, and every click is routed
     * to onClick, which subclasses override.
     */
    open inner class InfoItem(var view: View) {
        var title: TextView = view.findViewById(R.id.title)
        var subtitle: TextView = view.findViewById(R.id.subtitle)
        var info: TextView = view.findViewById(R.id.info)
        var arrow: ImageView = view.findViewById(R.id.arrow)
        var tvInstallment: TextView = view.findViewById(R.id.tv_installment)
        var tvBlock: TextView = view.findViewById(R.id.tv_block)
        var tvSummer: TextView = view.findViewById(R.id.tv_summer)
        var redLine: View = view.findViewById(R.id.redLine)

        init {
            redLine.visibility = View.GONE
            view.setOnClickListener { onClick() }
        }

        internal open fun onClick() {}
    }

    /**
     * The view must be a CardView, because expand and collapse cast it to change the elevation.
     */
    inner class SubscriptionGroup(view: View, private val addresub: Addresub, isExpanded: Boolean) : InfoItem(view) {
        // Starts collapsed; the constructor argument only decides whether to expand right away
        var isExpanded = false
        var layout: LinearLayoutCompat = view.findViewById(R.id.subscriptions)
        var subscriptions = ArrayList<Subscription>()

        init {
            // address and monthlyFee must be non-null. fill only builds groups for entries that
            // have an address, but a null monthlyFee throws here.
            title.text = addresub.address!!.street
            subtitle.text = addresub.address!!.city
            info.text = context.getString(R.string.cost_per_month_value, Format.currency(addresub.monthlyFee!!))
            arrow.rotation = 90f
            if (isExpanded) expand()
        }

        override fun onClick() {
            if (isExpanded) collapse() else expand()
        }

        fun expand() {
            // The guard turns a repeated expand into a no-op. Without it, fill's auto-expand of a
            // group already restored as expanded would add every row a second time.
            if (!isExpanded) {
                isExpanded = true
                subViewModel.setAddresubExpanded(addresub, isExpanded)
                arrow.rotation = -90f
                (view as CardView).cardElevation = 12f
                redLine.visibility = View.VISIBLE
                for (subming in addresub.subscriptions ?: emptyList()) {
                    // View.inflate attaches the new row to the inner layout, so the row is fetched
                    // back as its last child.
                    View.inflate(context, R.layout.view_subscription_info, layout)
                    subscriptions.add(Subscription(layout.getChildAt(layout.childCount - 1), subming))
                }
            }
        }

        private fun collapse() {
            if (isExpanded) {
                isExpanded = false
                subViewModel.setAddresubExpanded(addresub, isExpanded)
                arrow.rotation = 90f
                redLine.visibility = View.GONE
                (view as CardView).cardElevation = 2f
                // Only the rows that expand added are removed, so any other children of the inner
                // layout stay.
                for (subscription in subscriptions) layout.removeView(subscription.view)
                subscriptions.clear()
            }
        }
    }

    inner class Subscription(view: View, private val subming: Subming) : InfoItem(view) {
        init {
            title.text = subming.serviceName
            subtitle.text = subming.description
            info.text = context.getString(R.string.cost_per_month_value, Format.currency(subming.monthlyFee!!))
            // Clears any compound drawables on the title.
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            // These badges are only ever made visible here and never hidden, so a badge that
            // should stay off relies on the layout's own default visibility.
            if (subming.hasSummer) tvSummer.visibility = View.VISIBLE
            if (subming.blocking != null) tvBlock.visibility = View.VISIBLE
            if (subming.isInstallment) tvInstallment.visibility = View.VISIBLE
        }

        override fun onClick() {
            listener.onSubscriptionSelected(subming)
        }
    }

    private val subscriptions = ArrayList<InfoItem>()

    /**
     * A null list leaves the current cards as they are, while an empty list clears them all.
     */
    fun fill(addresubs: List<Addresub>?) {
        if (addresubs != null) {
            subscriptions.clear()
            layout.removeAllViews()

            for (addresub in addresubs) {
                if (addresub.address != null) {
                    View.inflate(context, R.layout.view_subscription_card, layout)
                    val subscriptionGroup = SubscriptionGroup(
                        layout.getChildAt(layout.childCount - 1), addresub,
                        subViewModel.isAddresubExpanded(addresub))
                    subscriptions.add(subscriptionGroup)
                } else
                    for (subming in addresub.subscriptions ?: emptyList()) {
                        View.inflate(context, R.layout.view_subscription_card, layout)
                        val subscription = Subscription(layout.getChildAt(layout.childCount - 1), subming)
                        subscriptions.add(subscription)
                    }
            }

            // For example, a single Addresub with an address gives one group, which is expanded
            // automatically. A single address-less entry with one Subming gives one flat card,
            // which is left as it is.
            if (subscriptions.size < 2 && subscriptions.isNotEmpty()) {
                val subscriptionItem = subscriptions[0]
                if (subscriptionItem is SubscriptionGroup)
                    subscriptionItem.expand()
            }
        }
    }
}
