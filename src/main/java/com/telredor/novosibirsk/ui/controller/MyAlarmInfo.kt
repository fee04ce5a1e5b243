/*
 * Shows a block only when the subming's serviceId equals ServiceId.SECURITY. Visibility goes
 * through setVisible, whose override attaches the click handler each time the block is shown. A
 * click opens an app's store page, trying a market: URI first and falling back to an https store
 * URL for the same app.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.Subming

class MyAlarmInfo(context: Context, containerView: View) : AbstractDiv(context, containerView) {

    fun updateView(subming: Subming, hashsubs: Hashsubs) {
        // Shown only for service 522
        val isVisible = subming.serviceId == ServiceId.SECURITY

        setVisible(isVisible)
    }

    /**
     * The handler is attached only when the block becomes visible. Setting it again on each show
     * replaces the earlier listener rather than stacking another one.
     */
    override fun setVisible(visible: Boolean) {
        super.setVisible(visible)
        if (visible) {
            findViewById<View>(R.id.clickTarget).setOnClickListener {
                onMyAlarmClick()
            }
        }
    }

    /**
     * The market: scheme needs an app that handles it. Without one, startActivity throws
     * ActivityNotFoundException, and the catch opens the https URL instead.
     */
    private fun onMyAlarmClick() {
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=ru.cnord.myalarm")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=ru.cnord.myalarm&hl=ru")
            ))
        }
    }
}
