/*
 * Handles the balance screen's callbacks for one account and activity given at construction. Most
 * requests open a fragment through showFragmentInContainer. Payment-method selection is delegated
 * to a new PaymentFragmentInteractionListener built on the same activity. onStart runs a pending
 * deeplink from viewModel at most once and passes this listener to DeeplinkPerformer.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import android.accounts.Account
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.ui.account.fragments.BalanceFragment
import com.telredor.novosibirsk.ui.account.fragments.notification.NotificationDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionGroupFragment
import com.telredor.novosibirsk.ui.utils.DeeplinkPerformer

class BalanceFragmentInteractionListener : BaseInteractionListener, BalanceFragment.OnFragmentInteractionListener {

    override fun getActiveAccount(): Account = _activeAccount

    private val _activeAccount: Account
    val activity: FragmentActivity

    constructor(activity: FragmentActivity, _activeAccount: Account): super(activity) {
        this.activity = activity
        this._activeAccount = _activeAccount
    }

    override fun onShowSubscription(subming: Subming) {
        val fragment = when(subming.serviceId) {
            // These four service IDs open the group screen; any other ID opens the
            // single-subscription screen.
            ServiceId.PACKAGE, ServiceId.PEERSTV, ServiceId.DIGITALTV, ServiceId.VIDEOCONTROL -> SubscriptionGroupFragment.newInstance(subming)
            else -> {
                SubscriptionFragment.newInstance(subming)
            }
        }
        showFragmentInContainer(fragment)
    }

    override fun onShowNotification() {
        showFragmentInContainer(NotificationDetailsFragment())
    }

    override fun onSelectPaymentMethod() = PaymentFragmentInteractionListener(activity).onSelectPaymentMethod()

    fun startActivity(intent: Intent) {
        activity.startActivity(intent)
    }

    fun onStart() {
        val deeplink = viewModel.deeplink
        if(deeplink != null && deeplink.notHandled) {
            // The flag is cleared before the deeplink is performed, so a later onStart, for
            // example after returning to the screen, does not run the same deeplink again.
            deeplink.notHandled = false
            DeeplinkPerformer(this).performDeeplink(deeplink)
        }
    }
}
