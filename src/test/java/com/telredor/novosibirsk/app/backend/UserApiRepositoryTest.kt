/*
 * Checks that UserApiRepository reads the balance with the signed-in account's token, and fails
 * before any request when there is no account.
 */
package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.signIn
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserApiRepositoryTest : BackendTest() {

    @Test
    fun theBalanceIsReadWithTheSignedInAccountsToken() {
        signIn(backend.individual)

        val balance = get<UserApiRepository>().getBalance().blockingGet()

        // A delta of 0.0 means the parsed balance must equal the backend's value exactly.
        assertEquals(backend.individual.state["balance"]["balance"].asDouble(), balance.balance!!, 0.0)
    }

    @Test
    fun withoutAnAccountNoRequestIsSent() {
        val error = assertThrows(RuntimeException::class.java) {
            get<UserApiRepository>().getBalance().blockingGet()
        }

        // blockingGet wraps checked exceptions in RuntimeException, so the repository's
        // IOException is the cause.
        assertEquals(IOException::class.java, error.cause!!.javaClass)
        assertEquals("AuthorizationToken missing", error.cause!!.message)
    }
}
