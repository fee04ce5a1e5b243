/*
 * Gives each subscription screen its own view model. SubscriptionGroupViewModel also receives the
 * Application from androidApplication().
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.viewmodel.SubscriptionGroupViewModel
import com.telredor.novosibirsk.ui.viewmodel.SubscriptionViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The subscription screens: one view model per screen.
 */
val subscriptionModule = module {
    viewModel { SubscriptionViewModel(get()) }
    viewModel { SubscriptionGroupViewModel(androidApplication(), get()) }
}
