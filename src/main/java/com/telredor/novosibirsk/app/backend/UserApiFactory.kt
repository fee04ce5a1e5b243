package com.telredor.novosibirsk.app.backend

import android.accounts.Account
import android.accounts.AccountManager
import com.telredor.novosibirsk.auth.AccountHelper

/**
 * Builds the provider's APIs. Every request carries the app version in ntk-user-agent and, except
 * on UserApiNoAuth, a bearer token: the given authToken, or else the account's token from
 * AccountManager (which asks the authenticator for one when none is stored). Without an account
 * the selected or last account is taken when the request is sent.
 */
class UserApiFactory(
    private val accountManager: AccountManager,
    private val userAgent: String
) : BaseApiFactoryImpl() {

    fun <T> getApiByClass(
        baseUrl: String,
        timeout: Long = BaseApiFactory.DEFAULT_TIMEOUT_SECONDS,
        clazz: Class<T>,
        account: Account? = null,
        authToken: String? = null
    ): T {
        val interceptor = InterceptorImpl.Builder().userAgentProvider { userAgent }
        if (clazz != UserApiNoAuth::class.java) {
            interceptor.authorizationTokenProvider {
                authToken ?: (account ?: AccountHelper.getSelectedOrLastAccount(accountManager))?.let {
                    accountManager.blockingGetAuthToken(it, AccountHelper.AUTH_TOKEN_TYPE, true)
                }
            }
        }
        val client = getBaseOkHttpClientBuilder(timeout, timeout).addInterceptor(interceptor.build()).build()
        return getBaseRetrofit(client, baseUrl).create(clazz)
    }
}
