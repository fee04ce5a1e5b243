/*
 * Gives each onboarding screen a fresh OnBoardingViewModel, which takes no dependencies from Koin.
 */
package com.telredor.novosibirsk.app.di

import com.telredor.novosibirsk.ui.viewmodel.OnBoardingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The onboarding screen.
 */
val onBoardingModule = module {
    viewModel { OnBoardingViewModel() }
}
