/*
 * Registers the account screens' card and statement mappers and their two view models in Koin.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.mapper.CardMapper
import com.telredor.novosibirsk.ui.mapper.StatementsMapper
import com.telredor.novosibirsk.ui.viewmodel.NotificationViewModel
import org.koin.dsl.module

/**
 * The account screens. Their view models are single: several screens share them.
 */
val accountModule = module {
    single { CardMapper() }
    single { StatementsMapper() }
    // Koin resolves the six constructor arguments by type. A binding missing from the loaded
    // modules fails only when this single is first requested.
    single { AccountViewModel(get(), get(), get(), get(), get(), get()) }
    single { NotificationViewModel(get()) }
}
