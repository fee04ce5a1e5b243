/*
 * Registers app-wide objects, namely the Crashlytics instance and the splash view model, and
 * defines the qualifier PushModule binds AuthorizePushCustomerAction under.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.SplashScreenViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Names the push registration action that authorizes the signed-in customer.
 */
val authorizePushCustomerActionQualifier = named("authorizePushCustomerAction")

val appModule = module {
    single { FirebaseCrashlytics.getInstance() }
    // viewModel gives each splash screen its own instance, tied to that screen's lifecycle, unlike
    // the single bindings elsewhere.
    viewModel { SplashScreenViewModel(get(), get(), get()) }
}
