/*
 * Tests the sign-in form under Robolectric against the test backend. Each test launches the splash
 * screen, takes the intent it starts next and builds the form from that intent. Small helpers type
 * into fields and click buttons by view id, and awaitMain waits until the asynchronous outcome
 * shows on the main thread. The tests then check the AccountManager accounts and the extras of the
 * screen that follows. They cover field validation, a wrong password, leaving the form, a cleared
 * password and renewing a password by SMS.
 */
package com.telredor.novosibirsk.ui.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.domain.model.OnBoarding
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.SplashScreenActivity
import com.telredor.novosibirsk.ui.account.AccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest : BackendTest() {

    /**
     * setup() takes the activity through create, start and resume, so the splash has already begun
     * its own work when this returns.
     */
    private fun launchSplash(): Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    private fun nextScreen(splash: Activity): Intent {
        // peekNextStartedActivity only looks, so the wait leaves the intent queued;
        // nextStartedActivity then removes it, so each call yields the next screen rather than the
        // same one.
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    /** The sign-in form, as AccountManager starts it on the splash screen. */
    private fun form(splash: Activity): Activity =
        Robolectric.buildActivity(AuthenticationActivity::class.java, nextScreen(splash)).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.errorText() = findViewById<TextView>(R.id.text_error)
    /**
     * Types only the password and taps sign in, so the login field keeps whatever was typed or
     * filled in before.
     */
    private fun Activity.signIn(password: String) = run { type(R.id.edit_password, password); click(R.id.button_sign_in) }
    /**
     * A missing extra is null, and casting null to the non-null OnBoarding type throws, which
     * fails the test.
     */
    private fun Intent.onBoarding() = (getSerializableExtra("ON_BOARDING") as OnBoarding).name

    @Test
    fun signingInFromTheSplashScreenStoresTheAccountAndGoesOnWithIt() {
        val company = backend.company
        val accountManager = get<AccountManager>()
        val splash = launchSplash()
        val form = form(splash)
        form.type(R.id.edit_login, company.login)

        // "short" has five characters, below the six that the field's error demands, so only that
        // error appears.
        form.signIn("short")
        assertEquals("От 6 до 25 латинских букв и цифр", form.findViewById<EditText>(R.id.edit_password).error)
        // This password is well formed but wrong, so it gets past the field check and is refused,
        // and no account is stored.
        form.signIn("Wrong2026")
        awaitMain { form.errorText().isVisible }
        assertEquals("Wrong login or password", form.errorText().text)
        assertEquals(0, AccountHelper.getAccounts(accountManager).size)

        form.signIn(company.password)
        // Waiting for the next screen also waits out the sign-in, so the stored account can be
        // read right after it.
        val next = nextScreen(splash)
        val account = AccountHelper.getAccounts(accountManager).single()
        assertEquals(account, next.getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))
        assertEquals(company.login, account.name)
        // The name and the company flag are read back through AccountHelper and must match the
        // backend's account state.
        assertEquals(company.state["account"]["name"].asText(), AccountHelper.getCustomerName(accountManager, account))
        assertEquals(true, AccountHelper.isCompany(accountManager, account))
    }

    @Test
    fun leavingTheFormClosesTheSplashScreen() {
        val splash = launchSplash()

        // Finishing only the form must also finish the splash; waiting on splash.isFinishing is
        // the whole check.
        form(splash).finish()

        awaitMain { splash.isFinishing }
    }

    @Test
    fun anAccountWithoutAPasswordSignsInAgainUnderItsLogin() {
        val customer = backend.individual
        val accountManager = get<AccountManager>()
        val account = signIn(customer)
        // The account stays but has no password, so the splash asks again with the login filled in
        // and the field disabled.
        accountManager.clearPassword(account)
        val splash = launchSplash()

        val form = form(splash)
        assertEquals(customer.login, form.findViewById<EditText>(R.id.edit_login).text.toString())
        assertFalse(form.findViewById<EditText>(R.id.edit_login).isEnabled)
        form.signIn(customer.password)

        // Signing in again leads to the autopayment onboarding, and the new password is stored on
        // the same account.
        assertEquals("autopayment", nextScreen(splash).onBoarding())
        assertEquals(customer.password, accountManager.getPassword(account))
    }

    @Test
    fun aForgottenPasswordIsRenewedBySmsOnTheSameScreen() {
        val customer = backend.individual
        val splash = launchSplash()
        val form = form(splash)
        form.click(R.id.button_forgot_password)

        // "913 123" has six digits, short of the eleven the phone error asks for.
        form.type(R.id.edit_phone, "913 123")
        form.click(R.id.button_send_code)
        assertEquals("11 цифр, начиная с 7 или 8", form.findViewById<EditText>(R.id.edit_phone).error)
        // Spaces, brackets and dashes are allowed; the digits 79131234567 are eleven and start
        // with 7.
        form.type(R.id.edit_phone, "+7 (913) 123-45-67")
        form.click(R.id.button_send_code)
        awaitMain { form.findViewById<View>(R.id.group_code).isVisible }

        // "0000" is expected to be wrong; the right code is then read from the backend's latest
        // SMS to the customer's phone.
        form.type(R.id.edit_code, "0000")
        form.click(R.id.button_check_code)
        awaitMain { form.errorText().isVisible }
        assertEquals("Неверный код", form.errorText().text)
        form.type(R.id.edit_code, backend.lastSmsTo(customer.mobilePhone)!!)
        form.click(R.id.button_check_code)
        // A good code brings back the sign-in group with the login filled, and the new password
        // arrives as a later SMS, so lastSmsTo now returns it.
        awaitMain { form.findViewById<View>(R.id.group_sign_in).isVisible }

        assertEquals("Новый пароль отправлен в SMS", ShadowToast.getTextOfLatestToast())
        assertEquals(customer.login, form.findViewById<EditText>(R.id.edit_login).text.toString())
        form.signIn(backend.lastSmsTo(customer.mobilePhone)!!)
        // Signing in with the renewed password leads to the welcome onboarding and leaves an
        // account under the login.
        assertEquals("welcome", nextScreen(splash).onBoarding())
        assertTrue(AccountHelper.getAccounts(get()).any { it.name == customer.login })
    }
}
