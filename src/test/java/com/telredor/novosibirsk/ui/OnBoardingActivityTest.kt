/*
 * Checks OnBoardingActivity as SplashScreenActivity hands it on. The slides turn on a timer, and a
 * slide's action opens AccountActivity with its deeplink and the account. Closing the screen, or
 * having no onboarding, leads straight to the account. StaticContentSource resolves the slide
 * image addresses.
 */
package com.telredor.novosibirsk.ui

import android.accounts.Account
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.StaticContentSource
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.utils.Deeplink
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest : BackendTest() {

    /** The onboarding as the splash screen hands it on for the signed-in individual customer. */
    private fun launchFromSplash(): OnBoardingActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        awaitMain { shadowOf(splash).peekNextStartedActivity() != null }
        // The onboarding is built from the splash's own intent, so it gets whatever extras the
        // splash passes.
        return Robolectric.buildActivity(OnBoardingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    private fun OnBoardingActivity.page(): View? {
        val pager = findViewById<ViewPager2>(R.id.vp_on_boarding)
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // equals the position with default ids. This finds the current page, or null before it is
        // attached.
        return supportFragmentManager.findFragmentByTag("f${pager.currentItem}")?.view
    }

    private fun OnBoardingActivity.title() = page()?.findViewById<TextView>(R.id.tv_on_boarding_page_title)?.text?.toString()

    /**
     * Advances the paused main looper's clock, running every task that falls due in that time,
     * such as the slide timer.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun OnBoardingActivity.accountStarted(): Intent {
        // Removes the started intent, so each check sees a new start. The onboarding must also be
        // finishing.
        val next = shadowOf(this).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, next.component!!.className)
        assertTrue(isFinishing)
        return next
    }

    @Test
    fun theSlidesTurnByThemselvesAndASlidesActionOpensTheAccountWithItsDeeplink() {
        val account = signIn(backend.individual)
        val activity = launchFromSplash()
        // Waiting for the image means the first page is fully bound before the timing checks
        // start.
        awaitMain { activity.page()?.findViewById<ImageView>(R.id.iv_on_boarding_page_image)?.drawable != null }
        assertEquals("Автоплатёж", activity.title())

        // Each slide shows for the onboarding's duration, 5 s; the last one stays
        idle(4)
        assertEquals("Автоплатёж", activity.title())
        idle(2)
        assertEquals("Без долгов", activity.title())
        idle(6)
        assertEquals("Без долгов", activity.title())

        activity.page()!!.findViewById<ViewGroup>(R.id.ll_on_boarding_page_actions).getChildAt(0).performClick()
        val next = activity.accountStarted()
        // The deeplink travels as a Serializable Deeplink extra carrying the slide's URL.
        assertEquals("https://example.org/autopayment", (next.getSerializableExtra(AccountActivity.DEEPLINK) as Deeplink).url)
        assertEquals(account, next.getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))
    }

    @Test
    fun closingOrNoOnboardingLeadsToTheAccount() {
        val account = signIn(backend.individual)
        val activity = launchFromSplash()
        activity.findViewById<View>(R.id.iv_on_boarding_close).performClick()
        assertNull(activity.accountStarted().getSerializableExtra(AccountActivity.DEEPLINK))

        // Built directly with only the account extra, the screen hands on to the account without
        // showing slides.
        val intent = Intent(RuntimeEnvironment.getApplication(), OnBoardingActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, account)
        // As on a device, a screen that finishes in onCreate goes no further
        val withoutOnboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, intent).create().get()
        assertEquals(account, withoutOnboarding.accountStarted().getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))
    }

    @Test
    fun aSlideImageWithoutAnExtensionIsLoadedAsSvg() {
        // A slide image address without an extension gets ".svg" appended.
        assertEquals("http://127.0.0.1:8089/static/onboarding/welcome-1.svg",
            get<StaticContentSource>().getUri("http://127.0.0.1:8089/static/onboarding/welcome-1"))
    }
}
