/*
 * Checks where SplashScreenActivity sends the user after its version check, by launching it under
 * Robolectric against the BackendTest backend and reading the intent it starts next. Each test
 * sets backend flags, sign-ins or data before the launch so that the check takes a different
 * branch. nextScreen polls the main looper until a start is recorded and then consumes that start,
 * so two calls on the same splash wait for two separate starts. Tests that look at a second launch
 * read from the new activity's own shadow.
 */
package com.telredor.novosibirsk.ui

import android.accounts.Account
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.domain.model.OnBoarding
import com.telredor.novosibirsk.runMainFor
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.auth.AuthenticationActivity
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.OffsetDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest : BackendTest() {

    /**
     * setup() drives create, start and resume, which begins the splash's work; the returned
     * activity's shadow records every intent it starts.
     */
    private fun launch(): Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    /** Waits for the screen the splash screen starts next. */
    private fun nextScreen(splash: Activity): Intent {
        // peekNextStartedActivity leaves the recorded intent in place, so polling does not consume
        // it; the nextStartedActivity read below removes it, and a later call then waits for a new
        // start.
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * The cast fails if the ON_BOARDING extra is missing or holds another type, so a wrong next
     * screen makes the assertion fail loudly.
     */
    private fun Intent.onBoarding() = getSerializableExtra("ON_BOARDING") as OnBoarding

    @Test
    fun theCurrentVersionGoesOnToTheOnboardingOnceAndThenToTheAccount() {
        // The Account returned here is the one both later screens must carry under EXTRA_ACCOUNT.
        val account = signIn(backend.individual)

        val splash = launch()
        assertEquals("Версия 3.2.12", splash.findViewById<TextView>(R.id.text_version).text)
        val onBoarding = nextScreen(splash)
        assertEquals(OnBoardingActivity::class.java.name, onBoarding.component!!.className)
        assertEquals("autopayment", onBoarding.onBoarding().name)
        assertEquals(account, onBoarding.getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))

        // A fresh splash for the same account skips the onboarding it has already shown and goes
        // straight to AccountActivity, which is how "once" is checked.
        val next = nextScreen(launch())
        assertEquals(AccountActivity::class.java.name, next.component!!.className)
        assertEquals(account, next.getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))
    }

    @Test
    fun aDeprecatedVersionAsksToUpdateAndCancelGoesOn() {
        signIn(backend.individual)
        // Set after sign-in and before launch, so the version check made during startup already
        // sees it.
        backend.versionDeprecated = true

        val splash = launch()
        // The update dialog appears asynchronously; without this wait getLatestDialog could still
        // be null and the cast on the next line would fail.
        awaitMain { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // Cancel, the negative button, carries on with the normal route, here the onboarding.
        assertEquals(OnBoardingActivity::class.java.name, nextScreen(splash).component!!.className)
    }

    @Test
    fun anUnsupportedVersionLeadsToTheOutOfServiceScreen() {
        // No one signs in here, so this branch does not depend on an account.
        backend.versionNotSupported = true

        assertEquals(OutOfServiceActivity::class.java.name, nextScreen(launch()).component!!.className)
    }

    @Test
    fun aFailedVersionCheckOffersToRetry() {
        signIn(backend.individual)
        // With the backend down the version check fails and the splash shows a Snackbar instead of
        // starting anything.
        backend.shutdown()

        val splash = launch()
        // Snackbar views use the Material library's ids; the action view is polled until the
        // Snackbar has been inflated.
        awaitMain { splash.findViewById<TextView>(com.google.android.material.R.id.snackbar_action) != null }
        assertEquals("Нет связи с сервером",
            splash.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        // The backend is started again and the account signed in before the retry, so the retried
        // check can succeed.
        backend.start()
        signIn(backend.individual)
        splash.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()

        assertEquals(OnBoardingActivity::class.java.name, nextScreen(splash).component!!.className)
    }

    @Test
    fun anImportantUnreadStatementOpensTheAccountUnlessItIsStale() {
        signIn(backend.company)

        val splash = launch()
        assertEquals(R.drawable.ic_splash_logo_legal,
            shadowOf(splash.findViewById<ImageView>(R.id.logoImage).drawable).createdFromResId)
        // The company customer's important unread statement sends it to the account screen instead
        // of the onboarding.
        assertEquals(AccountActivity::class.java.name, nextScreen(splash).component!!.className)

        (backend.company.list("statements")[0] as ObjectNode).put("date", OffsetDateTime.now().minusDays(60).toString())
        // After the first statement is dated 60 days back, a fresh splash no longer opens the
        // account for it and shows the autopayment onboarding instead.
        assertEquals("autopayment", nextScreen(launch()).onBoarding().name)
    }

    @Test
    fun returningFromTheSignInFormGoesOnOnce() {
        // The controller is kept so the splash can be paused and resumed by hand around the form.
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val splash = controller.get()
        // With no one signed in, the splash's first start is the sign-in form; building it from
        // that intent runs the real form.
        val form = Robolectric.buildActivity(AuthenticationActivity::class.java, nextScreen(splash)).setup().get()
        // As on a device, the form pauses the splash screen until it closes
        controller.pause()
        form.findViewById<EditText>(R.id.edit_login).setText(backend.individual.login)
        form.findViewById<EditText>(R.id.edit_password).setText(backend.individual.password)
        form.findViewById<View>(R.id.button_sign_in).performClick()
        // The form finishes itself once the sign-in succeeds.
        awaitMain { form.isFinishing }
        // Resuming the splash mirrors what happens when the form closes, and this is where the
        // splash goes on to its next screen.
        controller.resume()

        assertEquals(OnBoardingActivity::class.java.name, nextScreen(splash).component!!.className)
        // Long enough for another splash delay and the requests after it
        runMainFor(2_000)
        // Null means no second start in 2000 ms of main-looper time, so returning from the form
        // continues exactly once.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
