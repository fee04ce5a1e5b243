/*
 * Binds AutoPaymentViewModel once, with its four dependencies resolved by type.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.viewmodel.AutoPaymentViewModel
import org.koin.dsl.module

/**
 * The autopayment. Its view model is single: the screen and its bottom sheets share it.
 */
val autoPaymentModule = module {
    single { AutoPaymentViewModel(get(), get(), get(), get()) }
}
