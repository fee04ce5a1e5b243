/*
 * Answers the two subscription screens by pushing the next screen into the container: from a group
 * to one subscription's screen, and from an installment card to its prepayment screen with the
 * subscription's id and price.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import androidx.fragment.app.FragmentActivity
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.ui.account.fragments.PrepaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionGroupFragment

/**
 * The subscription screens: a group's subscription opens on its own screen, an installment's
 * prepayment on the prepayment screen.
 */
class SubscriptionFragmentInteractionListener(owner: FragmentActivity) : BaseInteractionListener(owner),
    SubscriptionGroupFragment.OnFragmentInteractionListener,
    SubscriptionFragment.OnFragmentInteractionListener {

    override fun onShowGroupSubscription(subming: Subming) = showFragmentInContainer(SubscriptionFragment.newInstance(subming))

    /**
     * The price goes over as it is; the prepayment screen is built from it and the id.
     */
    override fun onMakePayment(subscriptionId: Long, subsPrice: SubsPrice) =
        showFragmentInContainer(PrepaymentFragment.newInstance(subscriptionId, subsPrice))
}
