/*
 * Completable use case that reports a push click by passing the endpoint id and click info from
 * MindBoxPushClickData to MindBoxRepository.sendPushClickInfo.
 */
package com.telredor.novosibirsk.domain.interactor.mindbox

import com.telredor.novosibirsk.app.backend.dto.MindBoxPushClickData
import com.telredor.novosibirsk.app.backend.repository.MindBoxRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.ExeUseCase

import io.reactivex.Completable

class MindBoxPushClick(
    private val mindBoxRepository: MindBoxRepository,
    override val beforeExecutionThread: ExecutionThread,
    override val postExecutionThread: ExecutionThread
) : ExeUseCase<MindBoxPushClickData> {

    override fun buildUseCaseCompletableObservable(params: MindBoxPushClickData?): Completable {
        // Requires non-null params, because a null throws NullPointerException here before any
        // Completable exists.
        return mindBoxRepository.sendPushClickInfo(params!!.endpointId, params.pushClickInfo)
    }
}
