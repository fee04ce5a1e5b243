/*
 * Helpers that every backend test shares: the backend's lifecycle around each test, signIn storing
 * an account with tokens from the backend through the app's OAuth2Client and AccountHelper, and
 * awaitMain and runMainFor pumping the main looper, on which the app posts its results.
 */
package com.telredor.novosibirsk

import android.accounts.Account
import android.os.Looper
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.stub.backend.Customer
import com.telredor.novosibirsk.stub.backend.StandInBackend
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Before
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in backend before each test; after it, stops the backend and the app's Koin
 * and Firebase, which the next test's application starts again.
 */
abstract class BackendTest : KoinComponent {

    /**
     * JUnit 4 makes a new instance per test, so each test gets a fresh backend.
     */
    protected val backend = StandInBackend()

    @Before
    fun startBackend() = backend.start()

    @After
    fun stop() {
        backend.shutdown()
        // GlobalContext is process-wide, so stopping it keeps one test's Koin instances out of the
        // next.
        stopKoin()
        FirebaseApp.getInstance().delete()
    }
}

/**
 * Signs the customer in as the sign-in screen does: a password grant, then the account stored in
 * AccountManager with its tokens, where UserApiFactory finds them.
 */
fun signIn(customer: Customer): Account {
    val koin = GlobalContext.get().koin
    val tokens = koin.get<OAuth2Client>().requestAccessToken(customer.login, customer.password)
    // The !! calls throw if the grant gave no tokens, so the customer's credentials must be valid.
    return AccountHelper.addAccountExplicitly(koin.get(), customer.login, customer.password,
            tokens.accessToken!!, tokens.refreshToken!!, "", customer.isCompany)
}

/**
 * Runs the main looper until the condition holds, since results posted to the main thread arrive
 * only then.
 */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Throws IllegalStateException after 10 s. The condition is tested before each pass.
        check(System.currentTimeMillis() < deadline) { "Nothing arrived on the main thread" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs the main looper for the given time, long enough for an answer that must not arrive. */
fun runMainFor(millis: Long) {
    val end = System.currentTimeMillis() + millis
    // Waits until the clock passes end, so millis must stay under awaitMain's 10 s deadline, or
    // its check fails first.
    awaitMain { System.currentTimeMillis() > end }
}
