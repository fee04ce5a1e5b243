package com.telredor.novosibirsk.ui.account.fragments.subscription

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.telredor.novosibirsk.app.backend.dto.Subming

/**
 * A group subscription's screen, opened from the balance with the tapped subscription (SUBMING).
 */
class SubscriptionGroupFragment : Fragment() {

    companion object {
        const val SUBMING = "SUBMING"

        fun newInstance(subming: Subming) = SubscriptionGroupFragment().apply { arguments = bundleOf(SUBMING to subming) }
    }
}
