/*
 * Turns a deeplink into an ACTION_VIEW intent and starts it through the account screen's listener.
 * When no installed app can open the address, it logs a warning instead of crashing.
 */
package com.telredor.novosibirsk.ui.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.telredor.novosibirsk.ui.account.fragments.listener.BalanceFragmentInteractionListener

/**
 * Opens a deeplink's address from the account screen with whatever handles it.
 */
class DeeplinkPerformer(private val listener: BalanceFragmentInteractionListener) {

    fun performDeeplink(deeplink: Deeplink) {
        try {
            // Any other exception from parsing or starting the intent is not caught here and
            // reaches the caller.
            listener.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("DeeplinkPerformer", "Nothing opens ${deeplink.url}")
        }
    }
}
