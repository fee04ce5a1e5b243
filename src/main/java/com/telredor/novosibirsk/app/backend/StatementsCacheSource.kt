/*
 * Contract for a cache of statements: store a list, read it back as a Single, update read flags
 * and drop deleted entries.
 */
package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import io.reactivex.Single

interface StatementsCacheSource {

    fun setCache(statements: List<Statement>)

    /**
     * Null means nothing is cached.
     */
    fun getCache(): Single<List<Statement>>?

    fun invalidateReadStatuses(readStatementsInfo: StatementsReadInfo)

    fun invalidateWholeStatements(statementsDeleteInfo: StatementsDeleteInfo)

}
