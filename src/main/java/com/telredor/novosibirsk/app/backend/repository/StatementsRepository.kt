/*
 * Holds the statement list. getStatements and updateStatements each emit a full list, and the two
 * Completables report read marks and deletions described by their info objects.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.app.backend.dto.Statement
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import io.reactivex.Completable
import io.reactivex.Single

interface StatementsRepository {

    fun getStatements(): Single<List<Statement>>

    /**
     * Returns the same type as getStatements, so callers can swap one for the other.
     */
    fun updateStatements(): Single<List<Statement>>

    fun sendReadStatementsInfo(readStatementsInfo: StatementsReadInfo): Completable

    fun deleteStatements(statementsDeleteInfo: StatementsDeleteInfo): Completable
}
