/*
 * Gives each request screen its own UserRequestViewModel and shares one SemaphoreItemModelMapper.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.mapper.SemaphoreItemModelMapper
import com.telredor.novosibirsk.ui.viewmodel.UserRequestViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Help: creating a request and the free hours for a visit.
 */
val helpModule = module {
    viewModel { UserRequestViewModel(get()) }
    single { SemaphoreItemModelMapper() }
}
