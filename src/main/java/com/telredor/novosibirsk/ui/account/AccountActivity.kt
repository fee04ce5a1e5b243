package com.telredor.novosibirsk.ui.account

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.BaseActivity

/**
 * The signed-in customer's screens. Started with the account under EXTRA_ACCOUNT and, from a
 * slide's or a push's action, a deeplink under DEEPLINK.
 */
class AccountActivity : BaseActivity(R.layout.activity_account) {

    companion object {
        const val EXTRA_ACCOUNT = "EXTRA_ACCOUNT"
        const val DEEPLINK = "DEEPLINK"
    }
}
