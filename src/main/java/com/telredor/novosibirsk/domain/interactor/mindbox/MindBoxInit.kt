/*
 * Single use case that passes a string parameter to MindBoxRepository.initInstallation and emits
 * the resulting MindBoxInstallationData, on the threads given by the two ExecutionThread
 * properties.
 */
package com.telredor.novosibirsk.domain.interactor.mindbox

import com.telredor.novosibirsk.app.backend.dto.MindBoxInstallationData
import com.telredor.novosibirsk.app.backend.repository.MindBoxRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle

import io.reactivex.Single

class MindBoxInit(
    private val mindBoxRepository: MindBoxRepository,
    override val beforeExecutionThread: ExecutionThread,
    override val postExecutionThread: ExecutionThread
) : GetUseCaseSingle<MindBoxInstallationData, String> {

    public override fun buildUseCaseSingleObservable(params: String?): Single<MindBoxInstallationData> {
        // A null params throws NullPointerException here, not as a Single error.
        return mindBoxRepository.initInstallation(params!!)
    }
}
