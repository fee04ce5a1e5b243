/*
 * Binds BlockAccountViewModel once, with two dependencies resolved by type.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.viewmodel.BlockAccountViewModel
import org.koin.dsl.module

/**
 * Voluntary blocking. Its view model is single: the blocking screen's states share it.
 */
val blockModule = module {
    single { BlockAccountViewModel(get(), get()) }
}
