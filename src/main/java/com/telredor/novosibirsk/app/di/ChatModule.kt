/*
 * Binds the LiveTex repository and the chat history mapper as single instances.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.repository.LivetexRepository
import com.telredor.novosibirsk.app.backend.repository.impl.LivetexRepositoryImpl
import com.telredor.novosibirsk.domain.mapper.ChatHistoryMapper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The chat with support. LiveTex starts for the touch point when the chat first needs it.
 */
val chatModule = module {
    single<LivetexRepository> {
        // init runs inside the binding with the touch point string from resources. Every caller
        // therefore receives an instance that has already been initialized, which keeps the
        // interface's init-first rule.
        LivetexRepositoryImpl().apply { init(androidContext().getString(R.string.livetex_touch_point)) }
    }
    single { ChatHistoryMapper() }
}
