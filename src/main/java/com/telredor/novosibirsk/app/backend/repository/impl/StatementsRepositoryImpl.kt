/*
 * Serves statements from the cache when it holds a value and otherwise fetches them from
 * StatementsApi, storing each successful result back. Marking statements read and deleting them
 * call the API first and change the cache only after the server call completes.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.StatementsApi
import com.telredor.novosibirsk.app.backend.StatementsCacheSource
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import com.telredor.novosibirsk.app.backend.repository.StatementsRepository

class StatementsRepositoryImpl(private val statementsApi: StatementsApi,
                               private val statementsCacheSource: StatementsCacheSource
) : StatementsRepository {

    /**
     * A non-null cache value is returned with no network call; only a null cache triggers
     * updateStatements.
     */
    override fun getStatements() = statementsCacheSource.getCache() ?: updateStatements()

    /**
     * setCache runs only on success; an error leaves the previous cache in place.
     */
    override fun updateStatements() = statementsApi.getStatements()
            .doOnSuccess { statementsCacheSource.setCache(it) }

    /**
     * Read statuses in the cache change only after the server completes; on error the cache is
     * left unchanged.
     */
    override fun sendReadStatementsInfo(readStatementsInfo: StatementsReadInfo) = statementsApi.sendReadStatementsInfo(readStatementsInfo)
            .doOnComplete { statementsCacheSource.invalidateReadStatuses(readStatementsInfo) }

    override fun deleteStatements(statementsDeleteInfo: StatementsDeleteInfo) = statementsApi.deleteStatements(statementsDeleteInfo)
            .doOnComplete { statementsCacheSource.invalidateWholeStatements(statementsDeleteInfo) }
}
