/*
 * Turns a widget id into the account name stored for it, and then into an Account of the app's
 * account type.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.accounts.Account
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.utils.WidgetPreferences

/**
 * The account a widget was configured for. Null until the configuration screen stores one.
 */
object WidgetUtil {

	fun getAccountName(widgetId: Int): String? = WidgetPreferences.getAccount(widgetId)

	/**
	 * A missing name gives a null Account.
	 */
	fun getAccount(widgetId: Int): Account? =
		getAccountName(widgetId)?.let { Account(it, AccountHelper.ACCOUNT_TYPE) }
}
