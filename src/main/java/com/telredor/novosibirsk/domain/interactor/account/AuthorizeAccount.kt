/*
 * Checks credentials in two steps. First comes a blocking password grant through OAuth2Client. If
 * that is granted, the account is read through a UserApi built with the fresh access token. The
 * token response travels with the mapped account, so the caller gets both tokens together with the
 * account it belongs to.
 */
package com.telredor.novosibirsk.domain.interactor.account

import android.accounts.AuthenticatorException
import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.UserApiFactory
import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.auth.oauth2.OAuth2Response
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle
import com.telredor.novosibirsk.domain.mapper.AccountMapper
import com.telredor.novosibirsk.domain.model.AccountModel
import com.telredor.novosibirsk.domain.model.Credentials
import io.reactivex.Single

/**
 * Signs in with the credentials and reads the account with the new access token, before any
 * account is stored. A refused sign-in fails with the server's description.
 */
class AuthorizeAccount(
        private val oAuth2Client: OAuth2Client,
        private val userApiFactory: UserApiFactory,
        private val baseUrl: String,
        private val accountMapper: AccountMapper,
        override val beforeExecutionThread: ExecutionThread,
        override val postExecutionThread: ExecutionThread
) : GetUseCaseSingle<Pair<OAuth2Response, AccountModel>, Credentials> {

    override fun buildUseCaseSingleObservable(params: Credentials?): Single<Pair<OAuth2Response, AccountModel>> {
        // fromCallable runs the blocking grant only on subscription. It turns both an IOException
        // and missing Credentials into onError rather than a throw.
        return Single.fromCallable { oAuth2Client.requestAccessToken(params!!.login, params.password) }
                .flatMap { response ->
                    if (response.isSuccessful) {
                        // A UserApi made for this one access token; the account it reads is mapped
                        // and paired with the response.
                        userApiFactory.getApiByClass(baseUrl, clazz = UserApi::class.java, authToken = response.accessToken)
                                .getAccount4()
                                .map { Pair(response, accountMapper.map(it)) }
                    } else {
                        // response.error may be null when the server sends no description.
                        Single.error(AuthenticatorException(response.error))
                    }
                }
    }
}
