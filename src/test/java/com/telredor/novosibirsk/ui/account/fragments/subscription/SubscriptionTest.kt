/*
 * Tests the subscription screens reached from the balance screen of the individual customer.
 * openFromBalance signs in, starts AccountActivity and taps a subscription row by its text. Tests
 * then wait with awaitShown, whose predicate runs on the container fragment's view, and answer
 * confirmation dialogs with confirm. Backend data is changed in place through Jackson ObjectNodes
 * before a screen loads it, and outcomes are checked on screen and in
 * backend.individual.list("subscriptions"). The last test builds an AntivirusDiv alone over an
 * inflated layout.
 */
package com.telredor.novosibirsk.ui.account.fragments.subscription

import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.app.backend.dto.Subscription
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.BalanceFragment
import com.telredor.novosibirsk.ui.account.fragments.PrepaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.TariffAdditionInfoFragment
import com.telredor.novosibirsk.ui.controller.AntivirusDiv
import com.telredor.novosibirsk.utils.Format
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The subscription screens, reached by a tap on a subscription of the balance screen.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest : BackendTest() {

    /**
     * Set by openFromBalance, which every screen test calls first.
     */
    private lateinit var activity: AccountActivity

    /**
     * Unlike a plain visibility check, isShown also requires every parent to be shown, so texts
     * under hidden containers are skipped.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE && it.isShown }?.text?.toString())

    /** Taps the view that shows this text, or the nearest parent of it that takes taps. */
    private fun tap(view: View, text: String) {
        // Depth-first search that returns the first view whose whole text matches, or null.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Walks from the matched view up through its parents and clicks the first one with a click
        // listener. If the text is missing, the sequence is empty and first() throws, as it also
        // does when no ancestor takes taps.
        generateSequence(find(view)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * ready defaults to accepting any view. It is crossinline because it runs inside awaitMain's
     * lambda. The == true turns a missing fragment or view, which gives null, into false.
     */
    private inline fun <reified T : Fragment> awaitShown(crossinline ready: (View) -> Boolean = { true }): View {
        awaitMain { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? T)?.view?.let(ready) == true }
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
    }

    /** The balance screen, and on it the tap on this subscription. */
    private fun openFromBalance(subscription: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(backend.individual))
        // No controller is kept, since none of these tests recreates the activity.
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        // Subscriptions load asynchronously, so the wait is for the tapped name to be on screen.
        val balance = awaitShown<BalanceFragment> { texts(it).contains(subscription) }
        tap(balance.findViewById(R.id.ll_balance_subscriptions), subscription)
    }

    /** The latest dialog's message, after which its positive button is tapped. */
    private fun confirm(): String {
        // The latest dialog must be an AlertDialog, or the cast throws. The message is read before
        // the click that dismisses it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return message
    }

    /**
     * The ids as the backend now holds them, so removals show here.
     */
    private fun subscriptionIds() = backend.individual.list("subscriptions").map { it["subscriptionId"].asLong() }

    @Test
    fun aSubscriptionShowsItsBlocksAndIsUnsubscribed() {
        val subscriptions = backend.individual.list("subscriptions")
        // The third subscription is copied into a standalone one with its own hash and id 501006,
        // the TV service and a name. parentSubscriptionId is removed from the copy.
        subscriptions.add((subscriptions[2].deepCopy() as ObjectNode).put("hash", "tv").put("subscriptionId", 501006)
            .put("serviceId", ServiceId.PEERSTV).put("serviceName", "Кабельное ТВ").apply { remove("parentSubscriptionId") })
        openFromBalance("Антивирус")
        // The activation code arrives later than the screen, so its text marks a fully loaded
        // screen.
        val screen = awaitShown<SubscriptionFragment> { texts(it).contains("AV12-3456-7890") }
        assertTrue(texts(screen).containsAll(listOf("Антивирус на 1 ПК", "99,00 ₽/мес.", "Адрес подключения",
            "ул. Ленина, д. 10, кв. 5", "Новосибирск", "IP-адрес", "10.20.30.40", "Код активации", "79131234567")))
        // The installment card stays hidden for this subscription.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.installment_card).visibility)

        screen.findViewById<Button>(R.id.btn_subscription_unsubscribe).performClick()
        // The confirmation quotes the subscription's full name.
        assertEquals("Отключить «Антивирус на 1 ПК»?", confirm())
        // The balance screen fetches the subscriptions again
        awaitShown<BalanceFragment> { texts(it).contains("Пакет услуг") && !texts(it).contains("Антивирус") }
        // After unsubscribing, the balance screen is back and the backend no longer holds 501004.
        assertEquals("Услуга отключена", ShadowToast.getTextOfLatestToast())
        assertFalse(501004L in subscriptionIds())

        // A TV group's own subscription takes its group along: back to the balance
        tap(awaitShown<BalanceFragment>().findViewById(R.id.ll_balance_subscriptions), "Кабельное ТВ")
        // The balance row opens a group screen first; its row of the same name opens the
        // subscription.
        tap(awaitShown<SubscriptionGroupFragment> { texts(it).contains("Кабельное ТВ") }, "Кабельное ТВ")
        // The unsubscribe button is shown only once the screen has its data, so the wait is on its
        // visibility.
        awaitShown<SubscriptionFragment> { it.findViewById<View>(R.id.btn_subscription_unsubscribe).visibility == View.VISIBLE }
            .findViewById<Button>(R.id.btn_subscription_unsubscribe).performClick()
        confirm()
        awaitShown<BalanceFragment> { texts(it).contains("Пакет услуг") && !texts(it).contains("Кабельное ТВ") }
        // The copied subscription 501006 is removed from the backend as well.
        assertFalse(501006L in subscriptionIds())
    }

    @Test
    fun aGroupCostsItsTotalAndItsTvShowsTheChannelsButGoesOnlyWithThePackage() {
        openFromBalance("Пакет услуг")
        val group = awaitShown<SubscriptionGroupFragment> { texts(it).contains("Цифровое ТВ") }
        // The group screen's title is the group's name.
        assertEquals("Пакет услуг", activity.supportActionBar!!.title)
        // The whole visible text list is compared in order. The total is formatted through
        // Format.currency, so its separators follow that function.
        assertEquals(listOf("Услуги входят в пакет «Интернет + ТВ» и отключаются вместе с ним",
            "Интернет", "Оптимум 300", "0,00 ₽/мес.", "Цифровое ТВ", "Базовый", "0,00 ₽/мес.",
            "Рассрочка", "ТВ-приставка 4K", "500,00 ₽/мес.", "Рассрочка", "Итого: ${Format.currency(1350.0)} ₽/мес."), texts(group))

        (backend.individual.list("subscriptions")[2] as ObjectNode).putObject("promo").put("planEndDate", "2027-03-01T00:00:00+07:00")
        // The promo is put on the backend's record before the tap, so the screen loads it with the
        // subscription.
        tap(group, "Цифровое ТВ")
        // The channels button is visible for this TV subscription.
        val screen = awaitShown<SubscriptionFragment> { it.findViewById<View>(R.id.btn_subscription_channels).visibility == View.VISIBLE }
        screen.findViewById<Button>(R.id.btn_subscription_channels).performClick()
        // The channel list is added to the activity's manager rather than the container, so it is
        // searched among all its fragments.
        awaitMain { activity.supportFragmentManager.fragments.any { it is TariffAdditionInfoFragment && it.view != null } }
        val channels = activity.supportFragmentManager.fragments.first { it is TariffAdditionInfoFragment }.requireView()
        val list = channels.findViewById<RecyclerView>(R.id.rv_catalog_channel_list)
        // Four rows: one for each channel.
        awaitMain { list.childCount == 4 }
        // drop(1) skips the sheet's first visible text; the package name is followed by its
        // channels.
        assertEquals(listOf("Базовый", "Первый канал", "Россия 1", "НТВ", "ОТС"), texts(channels).drop(1))
        channels.findViewById<View>(R.id.cv_tariff_add_dismiss).performClick()

        screen.findViewById<Button>(R.id.btn_subscription_unsubscribe).performClick()
        // The promo set above adds a warning to the confirmation.
        assertEquals("«Базовый» подключена по акции: после отключения её условия перестанут действовать. Отключить?", confirm())
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        // Unsubscribing does not go through: the toast names the package, id 501003 stays in the
        // backend, and the subscription screen remains.
        assertEquals("«Цифровое ТВ» входит в пакет «Интернет + ТВ» и отключается только вместе с ним", ShadowToast.getTextOfLatestToast())
        assertTrue(501003L in subscriptionIds())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is SubscriptionFragment)
    }

    @Test
    fun equipmentOnTestStartsBeingPaidForAndIsThenPaidAhead() {
        openFromBalance("Пакет услуг")
        tap(awaitShown<SubscriptionGroupFragment> { texts(it).contains("ТВ-приставка 4K") }, "ТВ-приставка 4K")
        // The installment card shows only for this equipment, and only after loading, so the wait
        // is on its visibility.
        val card = awaitShown<SubscriptionFragment> { it.findViewById<View>(R.id.installment_card).visibility == View.VISIBLE }
            .findViewById<View>(R.id.installment_card)
        assertTrue(card.findViewById<TextView>(R.id.info).text.startsWith("Тестовый период с "))

        // Ending the test period asks for confirmation first.
        tap(card, "Завершить тест и начать оплату")
        assertEquals("Завершить тестовый период и начать оплату рассрочки?", confirm())
        // The card's text switches from the test period to the installment term once the backend
        // answers.
        awaitMain { card.findViewById<TextView>(R.id.info).text.toString() == "Рассрочка на 12 мес." }
        assertEquals("Оплата рассрочки началась", ShadowToast.getTextOfLatestToast())
        // The fifth subscription in the backend has its test flag cleared and its equipment state
        // changed.
        assertFalse(backend.individual.list("subscriptions")[4]["isTest"].asBoolean())
        assertEquals(962, backend.individual.list("subscriptions")[4]["equipmentStateId"].asInt())

        // Paying ahead opens the prepayment screen with its amount block visible.
        tap(card, "Внести досрочный платёж")
        awaitShown<PrepaymentFragment> { it.findViewById<View>(R.id.cl_prepayment_set).visibility == View.VISIBLE }
    }

    /** The screen's antivirus block over its stub: no screen gives it other data later, so it is updated here. */
    @Test
    fun theAntivirusBlockShowsAgainAfterAnUpdateThatHidIt() {
        val app = RuntimeEnvironment.getApplication()
        // The layout is inflated without a parent only to reach the vs_antivirus view that
        // AntivirusDiv takes.
        val block = AntivirusDiv(app, LayoutInflater.from(app).inflate(R.layout.fragment_subscription, null).findViewById(R.id.vs_antivirus))
        val antivirus = Subming("av", 501004, null, ServiceId.ANTIVIRUS, "Антивирус", null, 99.0, null, false, false)
        val hashsubs = Hashsubs("av", null, null, null, null, null, listOf(Subscription()), null, null, emptyList(), false)
        block.updateView(antivirus, hashsubs)
        // Nulls for both arguments hide the block.
        block.updateView(null, null)
        assertEquals(View.GONE, block.baseView.visibility)
        // The same data again must bring the block back, not leave it hidden.
        block.updateView(antivirus, hashsubs)
        assertEquals(View.VISIBLE, block.baseView.visibility)
    }
}
