/*
 * Checks three things: AuthorizeAccount's sign-in, which yields the tokens and the account read
 * with them; its refusal of a wrong password; and OAuth2Client's refresh grant.
 */
package com.telredor.novosibirsk.auth

import android.accounts.AuthenticatorException
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.auth.oauth2.OAuth2Response
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.domain.interactor.account.AuthorizeAccount
import com.telredor.novosibirsk.domain.model.AccountModel
import com.telredor.novosibirsk.domain.model.Credentials
import io.reactivex.observers.TestObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest : BackendTest() {

    /**
     * Executes the use case, then pumps the main looper until the observer has a value or an
     * error, since results are delivered there.
     */
    private fun authorize(login: String, password: String): TestObserver<Pair<OAuth2Response, AccountModel>> {
        val observer = TestObserver<Pair<OAuth2Response, AccountModel>>()
        get<AuthorizeAccount>().execute(observer, Credentials(login, password))
        awaitMain { observer.valueCount() + observer.errorCount() > 0 }
        return observer
    }

    @Test
    fun signInGivesTheTokensAndTheAccountReadWithThem() {
        val company = backend.company

        // single() demands exactly one emission.
        val (tokens, account) = authorize(company.login, company.password).values().single()

        assertTrue(tokens.isSuccessful)
        assertTrue(tokens.accessToken!!.isNotEmpty() && tokens.refreshToken!!.isNotEmpty())
        // The seeded company's account must come back as a company, with the name the backend
        // holds.
        assertTrue(account.isCompany)
        assertEquals(company.state["account"]["name"].asText(), account.name)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        authorize(backend.individual.login, "wrong").assertError {
            // The predicate passes only for an AuthenticatorException with exactly this message.
            it is AuthenticatorException && it.message == "Wrong login or password"
        }
    }

    @Test
    fun aRefreshGivesNewTokensAndRetiresTheOldRefreshToken() {
        val client = get<OAuth2Client>()
        val first = client.requestAccessToken(backend.individual.login, backend.individual.password)

        // A refresh token serves only once: the refresh gives a new access token, and reusing the
        // first refresh token then fails.
        val refreshed = client.refreshToken(first.refreshToken!!)

        assertTrue(refreshed.isSuccessful)
        assertNotEquals(first.accessToken, refreshed.accessToken)
        assertFalse(client.refreshToken(first.refreshToken!!).isSuccessful)
    }
}
