/*
 * Walks the authenticator's fallbacks for getAuthToken: the stored refresh token, then the stored
 * password, then an intent for the sign-in form when neither works.
 */
package com.telredor.novosibirsk.auth

import android.accounts.AccountManager
import android.content.Intent
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.auth.oauth2.OAuth2Client
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.auth.AuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountAuthenticatorTest : BackendTest() {

    @Test
    fun aTokenComesFromTheRefreshTokenThenThePasswordThenTheSignInForm() {
        val accountManager = get<AccountManager>()
        val account = signIn(backend.individual)
        fun refreshToken() = accountManager.getUserData(account, AccountHelper.USER_DATA_KEY_REFRESH_TOKEN)
        // The system asks the authenticator only when no token is stored, so the stored one goes first.
        fun getAuthToken() = accountManager.run {
            invalidateAuthToken(account.type, peekAuthToken(account, AccountHelper.AUTH_TOKEN_TYPE))
            // Reading result on the test's main thread passes getResult's check only because each
            // answer arrives before getAuthToken returns.
            getAuthToken(account, AccountHelper.AUTH_TOKEN_TYPE, null, true, null, null).result
        }
        val signedIn = refreshToken()

        val refreshed = getAuthToken()
        assertFalse("the refresh grant retires the old refresh token", get<OAuth2Client>().refreshToken(signedIn).isSuccessful)
        assertEquals(refreshed.getString(AccountManager.KEY_AUTHTOKEN), AccountHelper.peekAuthToken(accountManager, account))
        // The result carries the new refresh token under the user-data key, and the same value is
        // stored on the account.
        assertEquals(refreshed.getString(AccountHelper.USER_DATA_KEY_REFRESH_TOKEN), refreshToken())

        // A retired refresh token leaves the password as the only way in. The grant it makes
        // stores a new refresh token.
        accountManager.setUserData(account, AccountHelper.USER_DATA_KEY_REFRESH_TOKEN, "retired")
        assertTrue(getAuthToken().getString(AccountManager.KEY_AUTHTOKEN)!!.isNotEmpty())
        assertNotEquals("retired", refreshToken())

        accountManager.setUserData(account, AccountHelper.USER_DATA_KEY_REFRESH_TOKEN, "retired")
        // With neither a refresh token nor a password, the answer is the sign-in intent. It is
        // returned as the result because the call gives no activity.
        accountManager.clearPassword(account)
        val signInForm = getAuthToken().getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(AuthenticationActivity::class.java.name, signInForm.component!!.className)
        assertEquals(account.name, signInForm.getStringExtra(AccountManager.KEY_ACCOUNT_NAME))
        // The same state gives the blocking call a result with no token, hence null rather than an
        // exception.
        assertNull(accountManager.blockingGetAuthToken(account, AccountHelper.AUTH_TOKEN_TYPE, true))
    }
}
