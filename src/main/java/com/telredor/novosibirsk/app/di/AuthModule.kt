/*
 * Binds the account authenticator once, with the Android context and two dependencies resolved by
 * type, and gives each sign-in screen a fresh AuthenticationViewModel.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.auth.AccountAuthenticator
import com.telredor.novosibirsk.ui.viewmodel.AuthenticationViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Sign-in: the authenticator that AccountAuthenticatorService hands the system, and the sign-in
 * form's view model.
 */
val authModule = module {
    single { AccountAuthenticator(androidContext(), get(), get()) }
    viewModel { AuthenticationViewModel(get()) }
}
