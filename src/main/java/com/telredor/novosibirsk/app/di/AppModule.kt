package com.telredor.novosibirsk.app.di

import org.koin.dsl.module

val appModule = module {
}
