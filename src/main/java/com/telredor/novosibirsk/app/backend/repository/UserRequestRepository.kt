/*
 * Submits one user request built from a RequestParam. The Completable reports only success or
 * failure.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.domain.param.RequestParam
import io.reactivex.Completable

interface UserRequestRepository {

    fun createRequest(param: RequestParam): Completable
}
