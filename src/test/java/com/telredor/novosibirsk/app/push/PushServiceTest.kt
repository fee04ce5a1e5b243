/*
 * Feeds PushService RemoteMessages carrying the data fields it reads, then checks three things:
 * the notifications it posts, what tapping them reports to the backend and hands to
 * AccountViewModel, and how new tokens and sign-ins register the device and the customer with the
 * backend.
 */
package com.telredor.novosibirsk.app.push

import android.app.Notification
import android.app.NotificationManager
import android.widget.Button
import android.widget.EditText
import com.fasterxml.jackson.databind.JsonNode
import com.google.firebase.messaging.RemoteMessage
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.stub.backend.pushClicks
import com.telredor.novosibirsk.stub.backend.pushInstallations
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.auth.AuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushServiceTest : BackendTest() {

    /**
     * Lazy, so the service is built, and its onCreate runs, at first use inside a test, after the
     * backend has started.
     */
    private val service by lazy { Robolectric.buildService(PushService::class.java).create().get() }
    /**
     * A getter, so each read takes the NotificationManager shadow afresh.
     */
    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

    /**
     * Every push carries one button whose uniqueKey is the push's key plus "-connect". The
     * payload's rewritableCategory names the category.
     */
    private fun push(uniqueKey: String, title: String, category: String) = RemoteMessage.Builder("pushes")
        .setData(mapOf(
            "uniqueKey" to uniqueKey,
            "title" to title,
            "message" to "Скорость до 500 Мбит/с",
            "clickUrl" to "https://example.org/tariffs",
            "buttons" to """[{"text":"Подключить","url":"https://example.org/tariffs/500","uniqueKey":"$uniqueKey-connect"}]""",
            "payload" to """{"rewritableCategory":"$category"}"""
        ))
        .build()

    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    @Test
    fun aPushIsShownWithItsTitleTextAndButtonsAndOneOfTheSameCategoryTakesItsPlace() {
        service.onMessageReceived(push("m-1", "Новый тариф", "tariffs"))
        service.onMessageReceived(push("m-2", "Акция", "promo"))
        service.onMessageReceived(push("m-3", "Тариф обновлён", "tariffs"))

        // Worked case: m-1 and m-3 share "tariffs", so m-3 replaces m-1 and only two notifications
        // remain. Sorting removes any dependence on their order.
        assertEquals(listOf("Акция", "Тариф обновлён"), notifications.allNotifications.map { it.text(Notification.EXTRA_TITLE) }.sorted())
        // The category is the notification tag, with id 0, which is why a second push of that
        // category replaces the first.
        val shown = notifications.getNotification("tariffs", 0)
        assertEquals("Скорость до 500 Мбит/с", shown.text(Notification.EXTRA_TEXT))
        assertEquals("Подключить", shown.actions.single().title.toString())
        assertEquals("push", shown.channelId)
    }

    @Test
    fun tappingAPushOrItsButtonOpensTheAccountWithItsLinkAndReportsTheClick() {
        signIn(backend.individual)
        service.onMessageReceived(push("m-1", "Новый тариф", "tariffs"))
        val shown = notifications.getNotification("tariffs", 0)

        // The saved intent of the content PendingIntent is what a tap would start, so building
        // AccountActivity with it acts out the tap.
        val opened = shadowOf(shown.contentIntent).savedIntent
        Robolectric.buildActivity(AccountActivity::class.java, opened).setup()
        // The click report arrives only after the main looper is pumped, so the test waits until
        // the backend has it.
        awaitMain { backend.pushClicks.size() == 1 }
        assertEquals("m-1", backend.pushClicks[0]["messageUniqueKey"].asText())
        // A tap on the body reports no button key, which shows up as a JSON null.
        assertEquals(true, backend.pushClicks[0]["buttonUniqueKey"].isNull)
        assertEquals("https://example.org/tariffs", get<AccountViewModel>().deeplink?.url)

        Robolectric.buildActivity(AccountActivity::class.java, shadowOf(shown.actions.single().actionIntent).savedIntent).setup()
        awaitMain { backend.pushClicks.size() == 2 }
        // The button tap reports the button's own key, built by push from the message key.
        assertEquals("m-1-connect", backend.pushClicks[1]["buttonUniqueKey"].asText())
    }

    @Test
    fun aNewTokenRegistersTheDeviceAndTheCustomerWhoSignsInIsAuthorizedOnce() {
        val holder = get<PushRegistrationStateHolder>()
        // single() demands exactly one installation for the whole test, so the token refresh must
        // update it rather than add another.
        fun installation(): JsonNode = backend.pushInstallations.single()
        fun operations() = installation()["operations"].map { it.asText() }

        // Before any sign-in: the device is installed, has its token at the hub and takes pushes
        service.onNewToken("token-1")
        // Even with no one signed in, the holder reaches AuthorizationCompleted once the device is
        // subscribed.
        awaitMain { holder.state == AuthorizationCompleted }
        assertEquals("token-1", installation()["pushChannel"].asText())
        assertEquals("gcm", installation()["platform"].asText())
        assertEquals("MobilePush", installation()["subscriptions"][0]["pointOfContact"].asText())
        assertNull(installation()["customer"])

        // Each sign-in, a second account's too, authorizes the customer who just signed in
        for (customer in listOf(backend.individual, backend.company)) {
            val form = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
            form.findViewById<EditText>(R.id.edit_login).setText(customer.login)
            form.findViewById<EditText>(R.id.edit_password).setText(customer.password)
            form.findViewById<Button>(R.id.button_sign_in).performClick()
            // The second pass shows that a sign-in after another one still authorizes, replacing
            // the installation's customer.
            awaitMain { form.isFinishing && holder.customerAuthorized }
            assertEquals(customer.login, installation()["customer"].asText())
        }

        // A refreshed token reaches the hub of the same installation; the customer stays authorized
        service.onNewToken("token-2")
        awaitMain { installation()["pushChannel"].asText() == "token-2" && holder.state == AuthorizationCompleted }
        // One SubscribeMobilePush per token and one AuthorizeCustomer per sign-in, in that order;
        // no extra authorization follows the refresh.
        assertEquals(listOf("SubscribeMobilePush", "AuthorizeCustomer", "AuthorizeCustomer", "SubscribeMobilePush"), operations())
    }
}
