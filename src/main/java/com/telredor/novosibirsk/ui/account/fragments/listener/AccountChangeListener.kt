/*
 * Refreshes notifications whenever the device account list changes, using a notification view
 * model resolved lazily from Koin's root scope.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import android.accounts.Account
import android.accounts.OnAccountsUpdateListener
import com.telredor.novosibirsk.ui.viewmodel.NotificationViewModel
import org.koin.core.KoinComponent

class AccountChangeListener : OnAccountsUpdateListener, KoinComponent {
    private val rootScope = getKoin().rootScope
    val notificationViewModel by lazy { rootScope.get<NotificationViewModel>() }

    /**
     * Ignores the accounts array, so a null or empty list still triggers a refresh.
     */
    override fun onAccountsUpdated(accounts: Array<out Account>?) {
        notificationViewModel.updateNotification()
    }
}
