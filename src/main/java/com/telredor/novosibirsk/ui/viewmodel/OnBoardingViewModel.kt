/*
 * Keeps the onboarding screen's account and onboarding across configuration changes.
 */
package com.telredor.novosibirsk.ui.viewmodel

import android.accounts.Account
import androidx.lifecycle.ViewModel
import com.telredor.novosibirsk.domain.model.OnBoarding

/**
 * The onboarding screen's state: the account it hands on to the account screen and the
 * onboarding whose slides it shows.
 */
class OnBoardingViewModel : ViewModel() {

    var account: Account? = null

    /**
     * Must be set before it is read; reading it first throws UninitializedPropertyAccessException.
     */
    lateinit var onBoarding: OnBoarding
}
