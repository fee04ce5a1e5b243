/*
 * Marks one statement read and deletes another, then checks that both the cached list and a fresh
 * server read show only the read one.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.app.backend.dto.StatementsDeleteInfo
import com.telredor.novosibirsk.app.backend.dto.StatementsReadInfo
import com.telredor.novosibirsk.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatementsRepositoryTest : BackendTest() {

    @Test
    fun readAndDeletedStatementsChangeTheServerAndTheCache() {
        signIn(backend.individual)
        val repository = get<StatementsRepository>()
        // Destructuring takes the first two statements and throws if there are fewer. The first
        // must start unread.
        val (unread, other) = repository.getStatements().blockingGet()
        assertFalse(unread.isRead)

        repository.sendReadStatementsInfo(StatementsReadInfo(listOf(StatementsReadInfo.MessageInfo(unread.id, true))))
                .blockingAwait()
        repository.deleteStatements(StatementsDeleteInfo(listOf(other.id.toLong()))).blockingAwait()

        // getStatements and updateStatements must agree. Only the unread statement remains, so the
        // seeded customer has exactly two statements.
        for (statements in listOf(repository.getStatements().blockingGet(), repository.updateStatements().blockingGet())) {
            assertEquals(listOf(unread.id), statements.map { it.id })
            assertTrue(statements.single().isRead)
        }
    }
}
