/*
 * Runs the login request and exposes its state: login stores the credentials and starts
 * AuthorizeAccount with them unless a request is already running, and loginResult exposes the
 * token-response and account pair wrapped in a Resource.
 */
package com.telredor.novosibirsk.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.auth.oauth2.OAuth2Response
import com.telredor.novosibirsk.domain.interactor.account.AuthorizeAccount
import com.telredor.novosibirsk.domain.model.AccountModel
import com.telredor.novosibirsk.domain.model.Credentials
import com.telredor.novosibirsk.ui.account.ViewModelObserver

import io.reactivex.disposables.CompositeDisposable

class AuthenticationViewModel(
    private var authorizeAccount: AuthorizeAccount
) : ViewModel() {

    var credentials: Credentials? = null
        private set
    private val compositeDisposable = CompositeDisposable()
    private val loginResource = ViewModelObserver<Pair<OAuth2Response, AccountModel>>(compositeDisposable)

    fun login(login: String, password: String) {
        // Credentials are replaced on every call, even when the check below skips the request
        // because an earlier one is still running.
        credentials = Credentials(
            login,
            password
        )
        if (loginResource.isLoading().not()) {
            authorizeAccount.execute(loginResource, credentials)
        }
    }

    override fun onCleared() {
        // Disposing the shared CompositeDisposable cancels any subscriptions held in it when the
        // view model is cleared.
        compositeDisposable.dispose()
        super.onCleared()
    }

    companion object {
        val TAG = "AuthenticationViewModel"
    }

    val loginResult: LiveData<Resource<Pair<OAuth2Response, AccountModel>>>
        get() = loginResource.value

}
