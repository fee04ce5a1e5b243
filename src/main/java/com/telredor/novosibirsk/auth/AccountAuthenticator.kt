/*
 * Acts as the Android account authenticator that issues OAuth 2.0 access tokens for accounts
 * stored in AccountManager. Adding an account and updating credentials never contact the network;
 * they return an intent to AuthenticationActivity that carries the caller's response object, so
 * that the activity can report back. getAuthToken first tries the stored refresh token, then the
 * stored password, and only when both fail returns a sign-in intent. Tokens are written to
 * AccountManager under the keys defined in AccountHelper, and the bundle returned on success comes
 * from buildResultBundle.
 */
package com.telredor.novosibirsk.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.auth.oauth2.OAuth2Response
import com.telredor.novosibirsk.ui.auth.AuthenticationActivity

import java.io.IOException

class AccountAuthenticator(private val context: Context,
                           private val oAuth2Client: OAuth2Client,
                           private val accountManager: AccountManager) : AbstractAccountAuthenticator(context) {

    @Throws(NetworkErrorException::class)
    override fun addAccount(response: AccountAuthenticatorResponse,
                            accountType: String,
                            authTokenType: String?,
                            requiredFeatures: Array<String>?,
                            options: Bundle?): Bundle? {
        // The response extra is what lets the activity deliver its result to whoever called
        // AccountManager.addAccount.
        val intent = Intent(context, AuthenticationActivity::class.java)
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)

        val bundle = Bundle()
        bundle.putParcelable(AccountManager.KEY_INTENT, intent)
        // Any caller options are copied into the same bundle as KEY_INTENT, so they travel
        // alongside the intent.
        options?.let { bundle.putAll(it) }
        return bundle
    }

    @Throws(NetworkErrorException::class)
    override fun confirmCredentials(response: AccountAuthenticatorResponse,
                                    account: Account,
                                    options: Bundle): Bundle? = null

    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? = null

    /**
     * Only AUTH_TOKEN_TYPE has a label; every other token type yields null.
     */
    override fun getAuthTokenLabel(authTokenType: String): String? {
        return when (authTokenType) {
            AccountHelper.AUTH_TOKEN_TYPE -> "Полный доступ к аккаунту Образцового Сервиса"
            else -> null
        }
    }

    @Throws(NetworkErrorException::class)
    override fun getAuthToken(response: AccountAuthenticatorResponse,
                              account: Account,
                              authTokenType: String,
                              options: Bundle?): Bundle? {
        // Stays null until a branch succeeds, and each later fallback runs only while it is still
        // null.
        var result: Bundle? = null
        // Try the stored refresh token first, then the stored password; otherwise ask the user to sign in again
        val refreshToken = accountManager.getUserData(account, AccountHelper.USER_DATA_KEY_REFRESH_TOKEN)
        // A missing or empty refresh token skips the network call and goes straight to the
        // password attempt.
        if (!refreshToken.isNullOrEmpty()) {
            try {
                val oAuth2Response = oAuth2Client.refreshToken(refreshToken)
                // An unsuccessful response leaves result null, so control falls through to the
                // password attempt, just as an IOException does below.
                if (oAuth2Response.isSuccessful) {
                    accountManager.setAuthToken(account, AccountHelper.AUTH_TOKEN_TYPE, oAuth2Response.accessToken)
                    // A rotated refresh token in this response replaces the stored one; without
                    // one, the stored token stays.
                    oAuth2Response.refreshToken?.let { accountManager.setUserData(account, AccountHelper.USER_DATA_KEY_REFRESH_TOKEN, it) }
                    result = buildResultBundle(account.name, oAuth2Response)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (result == null) {
            try {
                // Uses the account name as the login, with the password that AccountManager holds
                // for this account.
                val oAuth2Response = oAuth2Client.requestAccessToken(account.name, accountManager.getPassword(account) ?: "")
                if (oAuth2Response.isSuccessful) {
                    accountManager.setAuthToken(account, AccountHelper.AUTH_TOKEN_TYPE, oAuth2Response.accessToken)
                    // Unlike the refresh branch, this writes the refresh token exactly as the
                    // response carries it, without a null check.
                    accountManager.setUserData(account, AccountHelper.USER_DATA_KEY_REFRESH_TOKEN, oAuth2Response.refreshToken)
                    result = buildResultBundle(account.name, oAuth2Response)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // Both attempts failed, so the caller gets an intent to sign in again; the account name is
        // passed so the activity knows which account it is for.
        if (result == null) {
            val intent = Intent(context, AuthenticationActivity::class.java)
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)

            result = Bundle()
            result.putParcelable(AccountManager.KEY_INTENT, intent)
            if (options != null) {
                result.putAll(options)
            }
        }
        // Holds either a token bundle or an intent bundle; by this point it is never null.
        return result
    }

    @Throws(NetworkErrorException::class)
    override fun updateCredentials(response: AccountAuthenticatorResponse,
                                   account: Account,
                                   authTokenType: String,
                                   options: Bundle?): Bundle? {
        // Always asks the user again through the activity and never tries the stored credentials
        // first.
        val intent = Intent(context, AuthenticationActivity::class.java)
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)

        val result = Bundle()
        result.putParcelable(AccountManager.KEY_INTENT, intent)
        options?.let { result.putAll(it) }
        return result
    }

    @Throws(NetworkErrorException::class)
    override fun hasFeatures(response: AccountAuthenticatorResponse,
                             account: Account,
                             features: Array<String>): Bundle? = null


    companion object {
        /**
         * Packs the login, ACCOUNT_TYPE and access token under the standard AccountManager keys.
         * The refresh token is added under USER_DATA_KEY_REFRESH_TOKEN only when the response has
         * one.
         */
        fun buildResultBundle(login: String, response: OAuth2Response): Bundle {
            val result = Bundle()
            result.putString(AccountManager.KEY_ACCOUNT_NAME, login)
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountHelper.ACCOUNT_TYPE)
            result.putString(AccountManager.KEY_AUTHTOKEN, response.accessToken)
            val refreshToken = response.refreshToken
            if (refreshToken != null) {
                result.putString(AccountHelper.USER_DATA_KEY_REFRESH_TOKEN, refreshToken)
            }
            return result
        }
    }
}
