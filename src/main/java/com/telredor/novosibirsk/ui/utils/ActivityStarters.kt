/*
 * Extension functions that start the next screen and finish the calling activity.
 */
package com.telredor.novosibirsk.ui.utils

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import com.telredor.novosibirsk.domain.model.OnBoarding
import com.telredor.novosibirsk.ui.OnBoardingActivity
import com.telredor.novosibirsk.ui.OutOfServiceActivity
import com.telredor.novosibirsk.ui.account.AccountActivity

/*
 * The start screens hand on to the next screen and close, so Back does not return to them.
 */

fun Activity.startAccountActivity(account: Account?) {
    // A null account is still put under EXTRA_ACCOUNT, and the account screen then receives null.
    startActivity(Intent(this, AccountActivity::class.java).putExtra(AccountActivity.EXTRA_ACCOUNT, account))
    finish()
}

/**
 * OnBoardingActivity reads the onboarding under ON_BOARDING and the account under EXTRA_ACCOUNT.
 */
fun Activity.startOnBoardingActivity(onBoarding: OnBoarding, account: Account?) {
    startActivity(
        Intent(this, OnBoardingActivity::class.java)
            .putExtra(OnBoardingActivity.ON_BOARDING, onBoarding)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, account)
    )
    finish()
}

/**
 * Starts the out-of-service screen with no extras.
 */
fun Activity.startOutOfServiceActivity() {
    startActivity(Intent(this, OutOfServiceActivity::class.java))
    finish()
}
