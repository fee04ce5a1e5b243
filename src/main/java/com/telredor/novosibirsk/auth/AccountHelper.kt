/*
 * Wraps AccountManager for accounts of ACCOUNT_TYPE: it creates them, stores their tokens and
 * customer details as user-data strings, tracks which one is selected, and removes them.
 * addAccount and updateCredentials go through AccountManager to the authenticator that handles
 * ACCOUNT_TYPE, and they return futures that createAccountFromAccountManagerFuture can turn into
 * an Account. Selection is a user-data flag that markAsSelected sets only after clearing it on
 * every account of the type.
 */
package com.telredor.novosibirsk.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle

import java.io.IOException

object AccountHelper {

    private const val TAG = "AccountHelper"

    const val ACCOUNT_TYPE = "com.ntk.account3"
    const val AUTH_TOKEN_TYPE = "OAuth 2.0"

    const val USER_DATA_KEY_REFRESH_TOKEN = "refreshToken"
    const val USER_DATA_KEY_IS_SELECTED = "IS_SELECTED"
    const val USER_DATA_KEY_CUSTOMER_NAME = "CUSTOMER_NAME"
    const val USER_DATA_KEY_CUSTOMER_TYPE = "CUSTOMER_TYPE"

    const val CUSTOMER_TYPE_INDIVIDUAL = "INDIVIDUAL"
    const val CUSTOMER_TYPE_LEGAL_ENTITY = "LEGAL_ENTITY"

    fun addAccount(accountManager: AccountManager, activity: Activity, callback: AccountManagerCallback<Bundle>): AccountManagerFuture<Bundle> =
            accountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null,
                    activity, callback, null)

    /**
     * If addAccountExplicitly returns false, for example when the account already exists, only the
     * password and the two tokens are refreshed. The stored customer name and type keep their old
     * values.
     */
    fun addAccountExplicitly(accountManager: AccountManager,
                             login: String,
                             password: String,
                             accessToken: String,
                             refreshToken: String,
                             customerName: String,
                             isCompany: Boolean): Account {
        val account = Account(login, ACCOUNT_TYPE)

        if (accountManager.addAccountExplicitly(account, password, Bundle())) {
            accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, accessToken)
            accountManager.setUserData(account, USER_DATA_KEY_REFRESH_TOKEN, refreshToken)
            setCustomerName(accountManager, account, customerName)
            setIsCompany(accountManager, account, isCompany)
        } else {
            accountManager.setPassword(account, password)
            accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, accessToken)
            accountManager.setUserData(account, USER_DATA_KEY_REFRESH_TOKEN, refreshToken)
        }
        return account
    }

    fun getSelectedAccount(accountManager: AccountManager): Account? =
            getSelectedAccount(accountManager, getAccounts(accountManager))

    /**
     * A single account counts as selected whether or not it carries the flag. With several
     * accounts, the first flagged one is returned, and null is returned if none is flagged; an
     * empty array also gives null.
     */
    fun getSelectedAccount(accountManager: AccountManager, accounts: Array<Account>): Account? {
        val result: Account?
        if (accounts.size == 1) {
            result = accounts[0]
        } else if (accounts.size > 1) {
            result = accounts.firstOrNull { isSelected(accountManager, it) }
        } else {
            result = null
        }
        return result
    }

    fun getSelectedOrLastAccount(accountManager: AccountManager): Account? {
        val accounts = getAccounts(accountManager)
        val result = getSelectedAccount(accountManager, accounts)
        // Falls back to the first account in the array only when there are accounts but none
        // counts as selected.
        return if (result == null && accounts.isNotEmpty()) accounts[0] else result
    }

    fun getAccounts(accountManager: AccountManager): Array<Account> =
            accountManager.getAccountsByType(ACCOUNT_TYPE)

    fun getPassword(accountManager: AccountManager, account: Account): String? =
            accountManager.getPassword(account)

    fun clearPassword(accountManager: AccountManager, account: Account) {
        accountManager.clearPassword(account)
    }

    fun updateCredentials(accountManager: AccountManager, account: Account, activity: Activity, callback: AccountManagerCallback<Bundle>): AccountManagerFuture<Bundle> =
            accountManager.updateCredentials(account, AUTH_TOKEN_TYPE, null, activity, callback, null)

    @Throws(AuthenticatorException::class, OperationCanceledException::class, IOException::class)
    fun createAccountFromAccountManagerFuture(result: AccountManagerFuture<Bundle>): Account {
        // Reading result blocks until the operation finishes and rethrows its failures. The bundle
        // must hold the account name and type, as buildResultBundle provides.
        val bundle = result.result
        return Account(bundle.getString(AccountManager.KEY_ACCOUNT_NAME), bundle.getString(AccountManager.KEY_ACCOUNT_TYPE))
    }

    /**
     * Any non-null value counts as selected; markAsSelected stores the key string itself as the
     * value.
     */
    fun isSelected(accountManager: AccountManager, account: Account): Boolean =
            accountManager.getUserData(account, USER_DATA_KEY_IS_SELECTED) != null

    /**
     * On API 22 and above, removal is synchronous and its outcome is returned. Below that, it runs
     * on a background task and this returns false at once, before the outcome is known.
     */
    fun removeAccount(accountManager: AccountManager, account: Account): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        accountManager.removeAccountExplicitly(account)
    } else {
        RemoveAccountTask(accountManager, account).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        false
    }

    fun markAsSelected(accountManager: AccountManager, account: Account) {
        // Clearing every flag first means this call leaves at most one account flagged.
        resetSelection(accountManager)
        accountManager.setUserData(account, USER_DATA_KEY_IS_SELECTED, USER_DATA_KEY_IS_SELECTED)
    }

    fun resetSelection(accountManager: AccountManager) {
        getAccounts(accountManager).forEach {
            accountManager.setUserData(it, USER_DATA_KEY_IS_SELECTED, null);
        }
    }

    /**
     * Compares names only, across the accounts of ACCOUNT_TYPE.
     */
    fun isExists(accountManager: AccountManager, account: Account): Boolean =
            getAccounts(accountManager).any { it.name == account.name }

    fun setCustomerName(accountManager: AccountManager, account: Account, customerName: String) {
        accountManager.setUserData(account, USER_DATA_KEY_CUSTOMER_NAME, customerName)
    }

    fun getCustomerName(accountManager: AccountManager, account: Account): String? =
            accountManager.getUserData(account, USER_DATA_KEY_CUSTOMER_NAME)

    fun setIsCompany(accountManager: AccountManager, account: Account, isCompany: Boolean) {
        // Stored as "true" or "false", because user data holds only strings.
        accountManager.setUserData(account, USER_DATA_KEY_CUSTOMER_TYPE, isCompany.toString())
    }

    /**
     * Returns null when no type was stored; otherwise only "true" in any letter case gives true.
     */
    fun isCompany(accountManager: AccountManager, account: Account): Boolean? =
            accountManager.getUserData(account, USER_DATA_KEY_CUSTOMER_TYPE)?.toBoolean()

    fun peekAuthToken(accountManager: AccountManager, account: Account): String? =
            accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE)

    /**
     * Runs the older removeAccount call off the calling thread, because reading its future's
     * result blocks. The serial executor makes removals run one at a time.
     */
    class RemoveAccountTask(val accountManager: AccountManager,
                            val account: Account) : AsyncTask<Array<Any>, Void, Boolean>() {
        override fun doInBackground(vararg objects: Array<Any>?): Boolean {
            // Stays false if any of the three caught exceptions is thrown, so a failed removal
            // reads the same as a refused one.
            var result = false
            try {
                result = accountManager.removeAccount(account, null, null).result
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
            }
            return result
        }

    }
}
