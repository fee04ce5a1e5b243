/*
 * Checks UserApiNoAuthRepository against the backend with no signed-in account: password recovery
 * through an SMS code, and the error for an unknown phone.
 */
package com.telredor.novosibirsk.app.backend

import androidx.lifecycle.LiveData
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserApiNoAuthRepositoryTest : BackendTest() {

    /**
     * Returns the first non-LOADING value. The observer is never removed, and observeForever must
     * run on the main thread, which Robolectric's test thread is.
     */
    private fun <T> LiveData<Resource<T>>.result(): Resource<T> {
        var last: Resource<T>? = null
        observeForever { last = it }
        awaitMain { last != null && last!!.status != Resource.Status.LOADING }
        return last!!
    }

    @Test
    fun aForgottenPasswordIsReplacedByOneSentBySms() {
        val repository = get<UserApiNoAuthRepository>()
        val customer = backend.individual

        // The flow: the code request gives a token, the backend sends the code by SMS, and the
        // verified code unlocks a contract (single() demands exactly one), for which a new
        // password is then sent by SMS.
        val token = repository.requestVerificationCodeFor(customer.mobilePhone).result().data!!.token!!
        val code = backend.lastSmsTo(customer.mobilePhone)!!
        val contractId = repository.verifyCode(token, code).result().data!!.contractIds!!.single()
        val newPassword = repository.requestPassword(token, contractId).result()

        assertEquals(Resource.Status.SUCCESS, newPassword.status)
        val password = backend.lastSmsTo(customer.mobilePhone)!!
        assertTrue(get<OAuth2Client>().requestAccessToken(customer.login, password).isSuccessful)
    }

    @Test
    fun anUnknownPhoneIsAnErrorWithoutData() {
        val result = get<UserApiNoAuthRepository>().requestVerificationCodeFor("79990000000").result()

        assertEquals(Resource.Status.ERROR, result.status)
        assertNull(result.data)
    }
}
