/*
 * Holds the last list given to setCache in one field. getCache wraps it in Single.just, and both
 * invalidations do nothing until a list has been set.
 */
package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import io.reactivex.Single

class StatementsCacheSourceImpl : StatementsCacheSource {

    private var cachedStatements: List<Statement>? = null

    override fun setCache(statements: List<Statement>) {
        cachedStatements = statements
    }

    override fun getCache(): Single<List<Statement>>? {
        return cachedStatements?.let { Single.just(it) }
    }

    override fun invalidateReadStatuses(readStatementsInfo: StatementsReadInfo) {
        // The same statement objects are kept and mutated through setRead, and a statement absent
        // from the messages keeps its read flag.
        cachedStatements = cachedStatements?.map { statement ->
            readStatementsInfo.messages.find { it.id == statement.id }?.let { messagesInfo ->
                statement.setRead(messagesInfo.isRead())
            }
            statement
        }
    }

    // Drops every cached statement whose id is listed as deleted
    override fun invalidateWholeStatements(statementsDeleteInfo: StatementsDeleteInfo) {
        // Message ids are converted with toInt before comparing, and each statement scans the
        // whole message list.
        cachedStatements = cachedStatements?.filter { statement ->
            statementsDeleteInfo.messages.find { it.toInt() == statement.id } == null
        }
    }

}
