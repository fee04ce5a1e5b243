/*
 * Shows an antivirus block only when subming's serviceId equals ServiceId.ANTIVIRUS and hashsubs
 * is non-null. It fills the block from the first subscription and that subscription's first
 * antivirus session. The container may be a ViewStub, so updateView calls the overridden
 * inflateStub before touching any child; that call inflates the stub and caches the three text
 * views, and their !! dereferences depend on this order.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.Subming

class AntivirusDiv(context: Context, containerView: View): AbstractDiv(context, containerView) {
    private var description: TextView? = null
    private var activationCodeTitle: TextView? = null
    private var activationCode: TextView? = null

    fun updateView(subming: Subming?, hashsubs: Hashsubs?) {
        var visible = false
        if (subming != null && subming.serviceId != null) {
            if (subming.serviceId == ServiceId.ANTIVIRUS && hashsubs != null) {
                visible = true
                inflateStub()
                baseView.visibility = View.VISIBLE
                // Only the first subscription is read, so hashsubs.subscriptions must be non-null
                // and non-empty at this point or this line throws.
                val subscription = hashsubs.subscriptions!![0]
                description!!.text = Html.fromHtml(
                    subscription.tariff?.avDescription.orEmpty() + "<br>" + subscription.tariff?.avComment.orEmpty()
                )
                val sessionsList = subscription.antivirusSessions
                // The code and its title are always shown or hidden together; no sessions, or a
                // null, empty or whitespace-only code, hides both.
                if (sessionsList != null && sessionsList.isNotEmpty()) {
                    val session = sessionsList[0]
                    if (session.activationCode != null && !session.activationCode.isNullOrBlank()) {
                        activationCode!!.text = Html.fromHtml(session.activationCode ?: "")
                        activationCode!!.visibility = View.VISIBLE
                        activationCodeTitle!!.visibility = View.VISIBLE
                    } else {
                        activationCode!!.visibility = View.GONE
                        activationCodeTitle!!.visibility = View.GONE
                    }
                } else {
                    activationCode!!.visibility = View.GONE
                    activationCodeTitle!!.visibility = View.GONE
                }
            }
        }
        // visible stays false when subming or its serviceId is null, the service is not antivirus,
        // or hashsubs is null, and the block is hidden in each of those cases.
        if (!visible) {
            baseView.visibility = View.GONE
        }
    }

    /**
     * Inflates first so that findViewById searches the inflated layout rather than the stub. Each
     * view is looked up only while its field is still null, so later calls reuse the cached views.
     */
    override fun inflateStub(): View {
        val view = super.inflateStub()

        description = if (description == null) {
            findViewById(R.id.description)
        } else {
            description
        }

        activationCodeTitle = if (activationCodeTitle == null) {
            findViewById(R.id.activation_code_title)
        } else {
            activationCodeTitle
        }

        activationCode = if (activationCode == null) {
            findViewById(R.id.activation_code)
        } else {
            activationCode
        }

        return view
    }
}
