/*
 * Wraps one repository call as a Completable use case, forwarding an AzureRequest's hub name,
 * installation id and initialization data to AzureRepository.sendFBTokenToAzure, with threads
 * taken from the two ExecutionThread properties.
 */
package com.telredor.novosibirsk.domain.interactor.mindbox

import com.telredor.novosibirsk.app.backend.dto.AzureRequest
import com.telredor.novosibirsk.app.backend.repository.AzureRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.ExeUseCase

import io.reactivex.Completable

class AzureInit(
    private val azureRepository: AzureRepository,
    override val beforeExecutionThread: ExecutionThread,
    override val postExecutionThread: ExecutionThread
) : ExeUseCase<AzureRequest> {

    override fun buildUseCaseCompletableObservable(params: AzureRequest?): Completable {
        // params must be non-null, because the !! throws NullPointerException before any
        // repository call is made.
        return azureRepository.sendFBTokenToAzure(
            params!!.hubName,
            params.installationId,
            params.azureInitializationData
        )
    }
}
