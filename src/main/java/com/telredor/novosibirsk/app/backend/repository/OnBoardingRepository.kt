/*
 * Fetches the onboarding content as a domain OnBoarding for the given firstLaunch flag.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.domain.model.OnBoarding
import io.reactivex.Single

interface OnBoardingRepository {

    fun getOnBoarding(firstLaunch: Boolean): Single<OnBoarding>
}
