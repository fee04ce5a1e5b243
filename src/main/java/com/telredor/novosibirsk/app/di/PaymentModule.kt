/*
 * Binds one PromisedPaymentViewModel, with two resolved dependencies, shared by every screen that
 * asks for it.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.viewmodel.PromisedPaymentViewModel
import org.koin.dsl.module

/**
 * Top-up and the promised payment.
 */
val paymentModule = module {
    single { PromisedPaymentViewModel(get(), get()) }
}
