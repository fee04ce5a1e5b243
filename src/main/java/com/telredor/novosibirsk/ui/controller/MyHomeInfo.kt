/*
 * Shows or hides a home-services block based on the subscription's service id. Showing it also
 * looks up and wires the block's click target and shop link, so updateView must call
 * setVisible(true) before it touches the shop link. Both click handlers open external view intents
 * through the context.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.Subming

class MyHomeInfo(context: Context, containerView: View) : AbstractDiv(context, containerView) {

    /**
     * Assigned, and given its click handler, only in setVisible(true); null until that has run
     * once.
     */
    private var shopLink: View? = null
    private var info: TextView? = null

    fun updateView(subming: Subming, hashsubs: Hashsubs) {
        // Service ids decide whether the block and its shop link are shown
        when (subming.serviceId) {
            ServiceId.VIDEOCONTROL, ServiceId.CAMERA_ACCESS -> {
                setVisible(true)
                // The non-null assertion relies on setVisible(true) just above having assigned
                // shopLink.
                shopLink!!.visibility = View.GONE
            }
            ServiceId.CALM_SENSORS -> {
                setVisible(true)
                shopLink!!.visibility = View.VISIBLE
            }
            ServiceId.PASC -> {
                // Shown only when some subscription has acTypeId 2 or 3; a null subscription list
                // counts as none, so the block is hidden.
                var hasBoughtEquipment = false
                hashsubs.subscriptions?.let {
                    hasBoughtEquipment =
                            it.any { sub -> sub.acTypeId == 2 || sub.acTypeId == 3 }
                }
                if (hasBoughtEquipment) {
                    setVisible(true)
                } else {
                    setVisible(false)
                }
                // Null-checked because when the block stays hidden here setVisible(true) may never
                // have run, leaving shopLink null.
                shopLink?.let { it.visibility = View.GONE }
            }
            else -> setVisible(false)
        }
    }

    override fun setVisible(visible: Boolean) {
        super.setVisible(visible)
        if (visible) {
            findViewById<View>(R.id.clickTarget)
                    .setOnClickListener { onMyHomeClick() }

            shopLink = findViewById(R.id.shopLink)
            shopLink!!.setOnClickListener { onShopClick() }

            info = findViewById(R.id.info)
        }
    }

    private fun onShopClick() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example"))
        context.startActivity(intent)
    }

    private fun onMyHomeClick() {
        try {
            // Tries the store app's details URI first; when no activity handles it, the catch
            // opens the same app's store page over https instead.
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=ru.inetra.intercom")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "ru.inetra.intercom")))
        }
    }

}
