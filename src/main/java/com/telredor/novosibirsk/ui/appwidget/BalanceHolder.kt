/*
 * Entries are keyed by Account, whose equality compares name and type. An account never stored, or
 * stored before the process restarted, reads as null.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.accounts.Account
import com.telredor.novosibirsk.app.backend.dto.Balance
import java.util.concurrent.ConcurrentHashMap

/**
 * The last balance fetched for each account, kept in memory for as long as the process lives.
 * The worker writes it; any thread may read it.
 */
object BalanceHolder {

	private val balances = ConcurrentHashMap<Account, Balance>()

	fun storeBalance(account: Account, balance: Balance) {
		balances[account] = balance
	}

	fun loadBalance(account: Account): Balance? = balances[account]
}
