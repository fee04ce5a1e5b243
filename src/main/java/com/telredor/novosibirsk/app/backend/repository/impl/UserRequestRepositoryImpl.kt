/*
 * Builds a Request DTO from a RequestParam and submits it through UserApi as a Completable.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.UserApi
import com.telredor.novosibirsk.app.backend.dto.Request
import com.telredor.novosibirsk.app.backend.repository.UserRequestRepository
import com.telredor.novosibirsk.domain.param.RequestParam
import io.reactivex.Completable

class UserRequestRepositoryImpl(private val userApi: UserApi): UserRequestRepository {
    /**
     * The four fields are passed to the Request constructor by position, so their order must match
     * its parameters.
     */
    override fun createRequest(param: RequestParam): Completable =
        userApi.createRequest(Request(param.type,
                                    param.description,
                                    param.desiredTime,
                                    param.subscriptionId))
}
