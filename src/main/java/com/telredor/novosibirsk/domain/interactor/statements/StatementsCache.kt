/*
 * Reads the statements through StatementsRepository.getStatements with the GetUseCaseSingle
 * schedulers. SplashScreenViewModel and AccountActivity.openAccount refill the same repository
 * with updateStatements.
 */
package com.telredor.novosibirsk.domain.interactor.statements

import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.repository.StatementsRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.interactor.GetUseCaseSingle
import io.reactivex.Single

/**
 * The statements from the cache, fetched from the server only while nothing is cached.
 */
class StatementsCache(
        private val statementsRepository: StatementsRepository,
        override val beforeExecutionThread: ExecutionThread,
        override val postExecutionThread: ExecutionThread
) : GetUseCaseSingle<List<Statement>, Unit> {

    /**
     * Needs no params, so execute may pass null.
     */
    override fun buildUseCaseSingleObservable(params: Unit?): Single<List<Statement>> {
        return statementsRepository.getStatements()
    }
}
