/*
 * Completable use case that hands a MindBoxOperationModel to MindBoxRepository.performOperation,
 * passing its endpoint id, operation and device UUID unchanged and converting its push subscriber
 * model through PushSubscriberMapper first.
 */
package com.telredor.novosibirsk.domain.interactor.mindbox

import com.telredor.novosibirsk.app.backend.repository.MindBoxRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.ExeUseCase
import com.telredor.novosibirsk.domain.mapper.PushSubscriberMapper
import com.telredor.novosibirsk.domain.model.MindBoxOperationModel

import io.reactivex.Completable

class MindBoxOperation(
    private val mindBoxRepository: MindBoxRepository,
    private val pushSubscriberMapper: PushSubscriberMapper,
    override val beforeExecutionThread: ExecutionThread,
    override val postExecutionThread: ExecutionThread
) : ExeUseCase<MindBoxOperationModel> {

    public override fun buildUseCaseCompletableObservable(params: MindBoxOperationModel?): Completable {
        // The mapper and the !! both run while the Completable is being built, not on
        // subscription, so a null params or a mapping failure is thrown from this method.
        return mindBoxRepository.performOperation(params!!.endpointId,
                                                  params.operation,
                                                  params.deviceUUID,
                                                  pushSubscriberMapper.map(params.pushSubscriberModel))
    }
}
