/*
 * Sends a new user request to the server and completes when the repository's Completable does.
 */
package com.telredor.novosibirsk.domain.interactor.request

import com.telredor.novosibirsk.app.backend.repository.UserRequestRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.ExeUseCase
import com.telredor.novosibirsk.domain.param.RequestParam
import io.reactivex.Completable

class UserRequestAdding(
        private val userRequestRepository: UserRequestRepository,
        override val beforeExecutionThread: ExecutionThread,
        override val postExecutionThread: ExecutionThread
) : ExeUseCase<RequestParam> {

    override fun buildUseCaseCompletableObservable(params: RequestParam?): Completable {
        // params must be given: a null throws here, while building, so execute throws at once
        // instead of calling onError.
        return userRequestRepository.createRequest(params!!)
    }
}
