/*
 * Loads onboarding content from UserApi and maps the DTO to the OnBoarding domain model.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.dto.mapper.OnBoardingMapper
import com.telredor.novosibirsk.app.backend.repository.OnBoardingRepository
import com.telredor.novosibirsk.domain.model.OnBoarding
import io.reactivex.Single

class OnBoardingRepositoryImpl(private val userApi: UserApi,
                               private val onBoardingMapper: OnBoardingMapper) : OnBoardingRepository {
    override fun getOnBoarding(firstLaunch: Boolean): Single<OnBoarding> {
        // firstLaunch is forwarded as is; no subscribeOn is applied here, so the thread is left to
        // the caller.
        return userApi.getOnBoarding(firstLaunch)
                .map(onBoardingMapper::map)
    }
}
