package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.stub.backend.StandInBackend
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserApiRepositoryTest : KoinComponent {

    private val backend = StandInBackend()

    @Before
    fun startBackend() = backend.start()

    @After
    fun stop() {
        backend.shutdown()
        stopKoin()
    }

    @Test
    fun theBalanceIsReadWithTheSignedInAccountsToken() {
        signIn(backend.individual)

        val balance = get<UserApiRepository>().getBalance().blockingGet()

        assertEquals(backend.individual.state["balance"]["balance"].asDouble(), balance.balance!!, 0.0)
    }

    @Test
    fun withoutAnAccountNoRequestIsSent() {
        val error = assertThrows(RuntimeException::class.java) {
            get<UserApiRepository>().getBalance().blockingGet()
        }

        assertEquals(IOException::class.java, error.cause!!.javaClass)
        assertEquals("AuthorizationToken missing", error.cause!!.message)
    }
}
