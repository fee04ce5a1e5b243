/*
 * Runs the catalog, reached from the account activity's menu, under Robolectric. Rows are found by
 * their visible text and tapped, then the tests check the tariff screen's sections and the
 * subscriptions the backend stored. openCatalog marks the customer's statements read before
 * sign-in, builds the activity and opens the catalog. tap waits for a text anywhere in the window
 * and clicks its nearest clickable ancestor, and tariff waits for a resumed TariffFragment.
 * Backend data are edited before the activity is built so the screens load them, and every result
 * is read only after an awaitMain wait.
 */
package com.telredor.novosibirsk.ui.account.fragments.catalog

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.stub.backend.Customer
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.account.PaymentMethodsFragment
import com.telredor.novosibirsk.utils.Format
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The catalog from the account screen's menu: a service group, its page, a tariff and its order
 * against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogTest : BackendTest() {

    /**
     * Set by openCatalog, and set again in one test when the activity is rebuilt from the same
     * intent.
     */
    private lateinit var activity: AccountActivity

    private fun openCatalog(customer: Customer) {
        // No important statement opens first
        customer.list("statements").forEach { (it as ObjectNode).put("isRead", true) }
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(customer))
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        shadowOf(activity).clickMenuItem(R.id.menu_catalog)
    }

    /**
     * Matches only views for which isShown is true, so text in hidden sections or in views not
     * attached to the window is skipped. It returns the first exact match depth first, or null.
     */
    private fun find(view: View, text: String): View? = if (view is TextView && view.isShown && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }

    /** Taps the row that shows the text, in the activity's window, once it shows. */
    private fun tap(text: String) {
        awaitMain { find(activity.window.decorView, text) != null }
        // Searched again after the wait so the match comes from the current view tree. Throws if
        // no ancestor has a click listener.
        generateSequence(find(activity.window.decorView, text)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /**
     * Only a resumed fragment counts, so a tariff screen that has been closed no longer matches.
     * Returns that fragment's view, or null.
     */
    private inline fun <reified T : Fragment> shownView(): View? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isResumed }?.view

    /** The tariff screen, once its data has arrived. */
    private fun tariff(): View {
        awaitMain { shownView<TariffFragment>() != null }
        return shownView<TariffFragment>()!!
    }

    /** The company's internet tariff, once its address and phone are filled in. */
    private fun internetTariff(title: String): View {
        openCatalog(backend.company)
        tap("Интернет")
        tap(title)
        val tariff = tariff()
        // Address and phone are filled in after the screen opens, so callers get the tariff only
        // once both have text.
        awaitMain { tariff.text(R.id.et_tariff_address).isNotEmpty() && tariff.text(R.id.et_tariff_phone).isNotEmpty() }
        return tariff
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aTariffIsOrderedToTheChosenAddressWithTheCustomersPhone() {
        val company = backend.company
        val tariff = internetTariff("Старт 100")
        assertEquals("Новосибирск, Красный проспект, д. 25, оф. 301", tariff.text(R.id.et_tariff_address))
        assertEquals("7 (923) 765-43-21", tariff.text(R.id.et_tariff_phone))

        // Tapping the address field opens an AlertDialog listing the customer's addresses.
        tariff.findViewById<View>(R.id.et_tariff_address).performClick()
        val addresses = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position and id 1 pick the second address. performItemClick needs a row view, so one is
        // built from the adapter.
        addresses.performItemClick(addresses.adapter.getView(1, null, addresses), 1, 1)
        awaitMain { tariff.text(R.id.et_tariff_address) == "Новосибирск, ул. Фрунзе, д. 5, склад 2" }

        tariff.findViewById<Button>(R.id.btn_tariff_request).performClick()
        awaitMain { tariff.shows(R.id.cl_tariff_done) }
        assertEquals(activity.getString(R.string.tariff__title_done), tariff.text(R.id.tv_tariff_title_done))
        // The order is the newest subscription. It holds the tariff id, the chosen address's kladr
        // code, and the phone as bare digits without the field's formatting.
        val ordered = company.list("subscriptions").last()
        assertEquals(2001, ordered["tariff"]["tariffId"].asInt())
        assertEquals("540000010000000000500002", ordered["address"]["kladr"].asText())
        assertEquals("79237654321", ordered["phoneNumber"].asText())
    }

    @Test
    fun theCheckWarnsOfAnotherTariffOfTheServiceAndStopsTheSameTariff() {
        val individual = backend.individual
        openCatalog(individual)
        tap("Телевидение")
        tap("Расширенный")
        var tariff = tariff()
        // Another tariff of the same service already exists at the address, so the add-on warning
        // shows and the order button still works.
        awaitMain { tariff.shows(R.id.ll_tariff_requirement_add) }
        assertEquals("По этому адресу уже подключён тариф «Базовый». Новый тариф подключится дополнительно",
            tariff.text(R.id.tv_tariff_requirement_add))

        // The tariff's channels
        tariff.findViewById<View>(R.id.iv_tariff_link).performClick()
        // The info screen counts as loaded once a channel name is shown in it.
        awaitMain { shownView<TariffAdditionInfoFragment>()?.let { find(it, "Discovery") } != null }
        shownView<TariffAdditionInfoFragment>()!!.findViewById<View>(R.id.cv_tariff_add_dismiss).performClick()

        tariff.findViewById<Button>(R.id.btn_tariff_request).performClick()
        awaitMain { tariff.shows(R.id.cl_tariff_done) }
        assertEquals("Успешно", tariff.text(R.id.tv_tariff_title_done))
        val ordered = individual.list("subscriptions").last()
        // The new subscription records both the tariff id and the parent subscription it was
        // ordered under.
        assertEquals(listOf(6002, 501001), listOf(ordered["tariff"]["tariffId"].asInt(), ordered["parentSubscriptionId"].asInt()))
        tariff.findViewById<Button>(R.id.btn_tariff_request_done).performClick()
        // The done button closes the tariff screen, back to the group's list.
        awaitMain { shownView<TariffFragment>() == null }

        tap("Базовый")
        tariff = tariff()
        awaitMain { tariff.shows(R.id.fl_tariff_error) }
        assertEquals("Тариф «Базовый» уже подключён по этому адресу", tariff.text(R.id.tv_tariff_error))
        // For the tariff already connected, the error section shows and the order button is
        // hidden.
        assertEquals(View.GONE, tariff.findViewById<View>(R.id.btn_tariff_request).visibility)

        // The package's group counts the new tariff once: 850 + 500 + 400
        activity = Robolectric.buildActivity(AccountActivity::class.java, activity.intent).setup().get()
        tap("Пакет услуг")
        // Format.currency builds the total the same way the screen does, so the match does not
        // depend on the number format.
        awaitMain { find(activity.window.decorView, "Итого: ${Format.currency(1750.0)} ₽/мес.") != null }
    }

    @Test
    fun aFeeAboveTheBalanceTurnsTheButtonIntoTopUp() {
        val company = backend.company
        // Set before the activity is built, so the tariff screen loads a balance below the fee.
        company.obj("balance").put("balance", 50.0)
        openCatalog(company)
        tap("Антивирус")
        tap("Антивирус на 1 ПК")
        val tariff = tariff()
        awaitMain { tariff.shows(R.id.fl_tariff_error) }
        assertEquals(activity.getString(R.string.tariff__not_enough_money), tariff.text(R.id.tv_tariff_error))
        assertEquals("Пополнить счет", tariff.text(R.id.btn_tariff_request))

        tariff.findViewById<Button>(R.id.btn_tariff_request).performClick()
        // In this state the button leads to payment methods, and the tariff screen is no longer
        // resumed.
        awaitMain { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is PaymentMethodsFragment }
        assertTrue(shownView<TariffFragment>() == null)
    }

    @Test
    fun aGroupWithoutTitleOpensItsPages() {
        (backend.common["serviceGroups"][0] as ObjectNode).putNull("title")
        openCatalog(backend.company)
        tap("Домашний интернет до 500 Мбит/с")
        tap("Старт 100")
    }

    @Test
    fun closingTheTariffWhileItsOrderIsAnsweredKeepsTheAppRunning() {
        val tariff = internetTariff("Старт 100")
        tariff.findViewById<Button>(R.id.btn_tariff_request).performClick()
        // The answer waits on the main thread while the screen closes
        Thread.sleep(500)
        tariff.findViewById<View>(R.id.cv_tariff_dismiss).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        // Runs the close at once, then idle delivers the pending answer to a screen that is
        // already gone. The test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anOrderSentAgainAfterAFailureShowsItsSuccess() {
        val tariff = internetTariff("Максимум 500")
        tariff.findViewById<Button>(R.id.btn_tariff_request).performClick()
        // A failed order still opens the done section, with the error title.
        awaitMain { tariff.text(R.id.tv_tariff_title_done) == "Ошибка" }
        // The done button returns to the form so the order can be sent again.
        tariff.findViewById<Button>(R.id.btn_tariff_request_done).performClick()

        // The tariff is already at the first address; the second takes it
        tariff.findViewById<View>(R.id.et_tariff_address).performClick()
        val addresses = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Picks the second address, as the first test does.
        addresses.performItemClick(addresses.adapter.getView(1, null, addresses), 1, 1)
        tariff.findViewById<Button>(R.id.btn_tariff_request).performClick()
        awaitMain { tariff.text(R.id.tv_tariff_title_done) == activity.getString(R.string.tariff__title_done) }
        // Success shows the success title and the done-button text from the string resources.
        assertEquals(activity.getString(R.string.tariff__btn_done), tariff.text(R.id.btn_tariff_request_done))
    }
}
