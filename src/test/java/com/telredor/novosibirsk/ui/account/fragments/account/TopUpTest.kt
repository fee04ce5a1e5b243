/*
 * Each test signs the individual in, opens AccountActivity and walks one payment flow by tapping
 * views, then checks the shown balance and the backend's JSON. Each step waits with awaitShown for
 * the expected fragment in R.id.fragment_container. The outcomes are steered by
 * backend.cardPaymentApproved, backend.googlePayCode and PaymentsClient.nextPaymentToken, set
 * before the tap that needs them. followPage plays the browser's part between the payment page and
 * the app. Every helper reads activity, so signedIn must be called first.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.runMainFor
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.fragments.BalanceFragment
import com.telredor.novosibirsk.ui.account.fragments.PrepaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.account.autopayment.AutoPaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.listener.BaseInteractionListener
import com.telredor.novosibirsk.utils.Format
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * Top-up from the balance screen by each way to pay; the card payment page and Google Pay's sheet
 * refuse unless the test approves.
 */
@RunWith(RobolectricTestRunner::class)
class TopUpTest : BackendTest() {

    /**
     * Assigned only by signedIn; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AccountActivity

    private fun signedIn(): AccountActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(backend.individual))
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        // A non-empty balance means the balance screen has loaded, so later taps act on a ready
        // screen.
        awaitMain { activity.findViewById<TextView>(R.id.balance).text.isNotEmpty() }
        return activity
    }

    /**
     * reified lets the as? T check work at run time; the wait ends when the container holds a T
     * with a view, and that same fragment's view is returned.
     */
    private inline fun <reified T : Fragment> awaitShown(): View {
        awaitMain { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? T)?.view != null }
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
    }

    /** The top-up button, then the method at this place in the list (Google Pay, the two saved cards, a new card). */
    private fun chooseMethod(position: Int): List<String> {
        activity.findViewById<Button>(R.id.btn_balance_top_up).performClick()
        val list = awaitShown<PaymentMethodsFragment>().findViewById<RecyclerView>(R.id.rv_payment_methods)
        // All four rows must be laid out before their titles are read and a position is clicked.
        awaitMain { list.childCount == 4 }
        val titles = (0 until 4).map { list.getChildAt(it).findViewsText() }
        // The lookup goes by adapter position, so 0 is always Google Pay and 3 a new card, as
        // listed above.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return titles
    }

    /**
     * Joins every TextView's text depth-first with no separator, so a card row's brand label and
     * its masked number read as one string.
     */
    private fun View.findViewsText(): String =
        if (this is TextView) text.toString()
        else (this as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { group.getChildAt(it).findViewsText() } } ?: ""

    /**
     * setText fires the field's text watchers, which is how the validation errors and the pay
     * button's state get updated.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun shownBalance() = activity.findViewById<TextView>(R.id.balance).text.toString()

    /**
     * Builds the expected text from the app's own string resource and Format.currency, so it
     * matches the screen's formatting.
     */
    private fun balanceOf(sum: Double) = activity.getString(R.string.balance_value, Format.currency(sum))

    /**
     * Does what the web view's browser would: loads the page it was given and hands the address
     * the page sends it on to to the web view's client.
     */
    private fun followPage(webViewId: Int) {
        val webView = activity.findViewById<WebView>(webViewId)
        // The fragment loads the page address asynchronously, so the wait is for the first URL
        // loaded.
        awaitMain { shadowOf(webView).lastLoadedUrl != null }
        // Redirects are not followed, so the body read is the page at the loaded address itself.
        val page = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().body!!.string()
        // Takes the first url= value up to the closing quote and turns &amp; back into &, so the
        // query parameters stay separate; the !! fails if the page has no such address.
        val next = Regex("url=([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&")
        // The String overload of shouldOverrideUrlLoading is deprecated; calling the client lets
        // the app react as if the web view had been sent there.
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, next)
    }

    @Test
    fun aNewCardIsRefusedByThePaymentPageUntilItApprovesThenTheBalanceRisesAndTheCardIsSaved() {
        // The fourth method, a new card, is chosen after checking the list's order.
        signedIn()
        assertEquals(listOf("Google Pay", "VISA427600******1234", "MASTERCARD546900******5678", "Новая карта"), chooseMethod(3))
        var form = awaitShown<PayWithNewCardFragment>()
        // The email arrives from the backend; typing the sum before it arrives could leave the
        // form incomplete.
        awaitMain { form.findViewById<EditText>(R.id.email_text).text.toString() == "ivanov@example.ru" }
        form.type(R.id.sum, "1500")
        form.findViewById<SwitchMaterial>(R.id.switch_save_card).isChecked = true
        // Turning on card saving changes the pay button's label.
        assertEquals("Оплатить и сохранить карту", form.findViewById<Button>(R.id.button_pay).text.toString())
        form.findViewById<Button>(R.id.button_pay).performClick()
        awaitShown<PayWithCardWebViewFragment>()
        // Without approval the page refuses, and the app returns to the form with a toast while
        // the balance stays at 512.4.
        followPage(R.id.web_view_card)

        // The form is shown again as a new view, so the old reference is replaced.
        form = awaitShown<PayWithNewCardFragment>()
        assertEquals("Платёж не прошёл", ShadowToast.getTextOfLatestToast())
        assertEquals(512.4, backend.individual.obj("balance")["balance"].asDouble(), 0.001)

        backend.cardPaymentApproved = true
        form.type(R.id.sum, "1500")
        form.findViewById<Button>(R.id.button_pay).performClick()
        awaitShown<PayWithCardWebViewFragment>()
        followPage(R.id.web_view_card)
        awaitShown<BalanceFragment>()
        // 512.4 plus 1500 gives 2012.4; the new transaction comes first and the saved cards grow
        // from two to three.
        awaitMain { shownBalance() == balanceOf(2012.4) }
        assertEquals("Платёж прошёл, деньги на счёте", ShadowToast.getTextOfLatestToast())
        assertEquals(1500.0, backend.individual.list("transactions")[0]["sum"].asDouble(), 0.001)
        assertEquals(3, backend.individual.list("cards").size())
    }

    @Test
    fun aSavedCardPaysOnThePaymentPageWithItsId() {
        // Approval is set before the flow so the saved card's payment goes through the first time.
        backend.cardPaymentApproved = true
        signedIn()
        chooseMethod(1)
        val form = awaitShown<PayWithSavedCardFragment>()
        assertEquals("Оплатить картой 427600******1234", form.findViewById<Button>(R.id.button_pay).text.toString())
        // A comma decimal is accepted: 512.4 plus 300.50 gives 812.9.
        form.type(R.id.sum, "300,50")
        awaitMain { form.findViewById<Button>(R.id.button_pay).isEnabled }
        form.findViewById<Button>(R.id.button_pay).performClick()
        awaitShown<PayWithCardWebViewFragment>()
        followPage(R.id.web_view_card)
        awaitShown<BalanceFragment>()
        awaitMain { shownBalance() == balanceOf(812.9) }
        // The order sent to the page carries the saved card's id.
        assertEquals("card-1", backend.individual.state["orders"][0]["cardId"].asText())
    }

    @Test
    fun googlePayPaysNothingWhenTheSheetIsClosedIsRefusedByDefaultAndPaysWith201() {
        signedIn()
        chooseMethod(0)
        val form = awaitShown<PayWithGooglePayFragment>()
        awaitMain { form.findViewById<EditText>(R.id.email_text).text.isNotEmpty() }
        form.type(R.id.sum, "700")
        val pay = form.findViewById<Button>(R.id.button_pay)

        // The customer closes the sheet
        assertTrue(pay.isEnabled)
        // No token is set for this tap, which is how the closed sheet is simulated; the pending
        // info is cleared and the transaction count stays at 4.
        pay.performClick()
        awaitMain { get<AccountViewModel>().pendingGooglePayPaymentInfo == null }
        assertEquals(4, backend.individual.list("transactions").size())

        // The server refuses the token
        PaymentsClient.nextPaymentToken = "{\"signedMessage\":\"m1\"}"
        // With googlePayCode at its default the server refuses this token; a toast appears and the
        // form stays.
        pay.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "Платёж не прошёл" }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is PayWithGooglePayFragment)

        // Code 201 accepts the payment: 512.4 plus 700 gives 1212.4, and the newest transaction is
        // titled Google Pay.
        backend.googlePayCode = 201
        PaymentsClient.nextPaymentToken = "{\"signedMessage\":\"m2\"}"
        pay.performClick()
        awaitShown<BalanceFragment>()
        awaitMain { shownBalance() == balanceOf(1212.4) }
        assertEquals("Google Pay", backend.individual.list("transactions")[0]["purpose"]["title"].asText())
    }

    @Test
    fun googlePayWith202GoesThrough3DSecureFirst() {
        // With 202 the app shows the 3-D Secure page first; approval is set before that page is
        // followed, so 512.4 plus 250 gives 762.4.
        backend.googlePayCode = 202
        signedIn()
        chooseMethod(0)
        val form = awaitShown<PayWithGooglePayFragment>()
        awaitMain { form.findViewById<EditText>(R.id.email_text).text.isNotEmpty() }
        form.type(R.id.sum, "250")
        PaymentsClient.nextPaymentToken = "{\"signedMessage\":\"m3\"}"
        form.findViewById<Button>(R.id.button_pay).performClick()
        awaitShown<PayWithGooglePayWebViewFragment>()
        backend.cardPaymentApproved = true
        followPage(R.id.web_view_gpay)
        awaitShown<BalanceFragment>()
        awaitMain { shownBalance() == balanceOf(762.4) }
    }

    @Test
    fun theSumIsFrom1To15000InRoublesAndKopecksAndTheEmailAnAddress() {
        signedIn()
        chooseMethod(3)
        val form = awaitShown<PayWithNewCardFragment>()
        val pay = form.findViewById<Button>(R.id.button_pay)
        fun sumError(sum: String): CharSequence? {
            form.type(R.id.sum, sum)
            return form.findViewById<TextInputLayout>(R.id.sum_layout).error
        }
        // 0,99 is under the 1 ₽ minimum, 15000.01 is over the maximum by one kopeck, and three
        // decimals are refused.
        assertEquals("Сумма платежа: не меньше 1 ₽", sumError("0,99"))
        assertEquals("Сумма платежа: не больше 15000 ₽", sumError("15000.01"))
        assertEquals("Сумма платежа: рубли, копейки через запятую", sumError("12,345"))
        assertFalse(pay.isEnabled)
        // 15000 is accepted, so the upper bound is inclusive; the button is enabled again after a
        // main-looper turn.
        assertNull(sumError("15000"))
        awaitMain { pay.isEnabled }

        // A malformed address shows an error; clearing the field removes the error but still
        // leaves the button disabled.
        form.type(R.id.email_text, "ivanov@example")
        assertEquals("Это не адрес электронной почты", form.findViewById<TextInputLayout>(R.id.email_layout).error)
        assertFalse(pay.isEnabled)
        form.type(R.id.email_text, "")
        assertNull(form.findViewById<TextInputLayout>(R.id.email_layout).error)
        assertFalse(pay.isEnabled)
    }

    /**
     * Only minCostPrePay varies between the tests that use it; the other arguments stay the same.
     */
    private fun subsPrice(minCostPrePay: Double) =
        SubsPrice(12000.0, 12, 1000.0, 4000.0, Date(), 8000.0, 8000.0, minCostPrePay, Date())

    @Test
    fun anInstallmentIsPaidAheadFromTheBalanceOrTheCustomerIsSentToTopUpFirst() {
        // The fourth subscription gets an installment with 8000 left to pay, prepayments from 500
        // up to 8000.
        val price = (backend.individual.list("subscriptions")[3] as ObjectNode).putObject("subsPrice")
            .put("costSum", 4000.0).put("costRest", 8000.0).put("maxCostPrePay", 8000.0).put("minCostPrePay", 500.0)
        signedIn()
        // As the installment card of the subscription screen opens it (onMakePayment)
        BaseInteractionListener(activity).showFragmentInContainer(PrepaymentFragment.newInstance(501004, subsPrice(500.0)))
        var screen = awaitShown<PrepaymentFragment>()
        awaitMain { screen.findViewById<View>(R.id.cl_prepayment_set).visibility == View.VISIBLE }
        assertEquals("500 ₽", screen.findViewById<TextView>(R.id.tv_prepayment_set_min).text.toString())
        assertEquals("8000 ₽", screen.findViewById<TextView>(R.id.tv_prepayment_set_max).text.toString())
        // No more than the balance
        screen.type(R.id.et_prepayment_set_sum, "600")
        // 600 is above the 512.4 balance, and the error names the balance as the limit.
        assertEquals("Сумма платежа: не больше 512,4 ₽", screen.findViewById<TextInputLayout>(R.id.layout_prepayment_set_sum).error)
        screen.type(R.id.et_prepayment_set_sum, "500")
        screen.findViewById<Button>(R.id.btn_prepayment).performClick()
        awaitMain { screen.findViewById<View>(R.id.cl_prepayment_status).visibility == View.VISIBLE }
        assertEquals("Платёж принят", screen.findViewById<TextView>(R.id.tv_prepayment_status_title).text.toString())
        // 500 is accepted: 8000 minus 500 leaves 7500 to pay, and 512.4 minus 500 leaves 12.4 on
        // the balance.
        assertEquals(7500.0, price["costRest"].asDouble(), 0.001)
        assertEquals(12.4, backend.individual.obj("balance")["balance"].asDouble(), 0.001)

        // Less on the balance than the smallest prepayment: top up first
        val needMoney = PrepaymentFragment.newInstance(501004, subsPrice(1000.0))
        BaseInteractionListener(activity).showFragmentInContainer(needMoney)
        awaitMain { needMoney.view?.findViewById<View>(R.id.cl_prepayment_status)?.visibility == View.VISIBLE }
        screen = needMoney.requireView()
        assertEquals("Недостаточно средств", screen.findViewById<TextView>(R.id.tv_prepayment_status_title).text.toString())
        // From that status the button leads to the payment methods to top up.
        screen.findViewById<Button>(R.id.btn_prepayment).performClick()
        awaitShown<PaymentMethodsFragment>()
    }

    @Test
    fun thePromisedPaymentIsOfferedOnTheBalanceAndTakenThere() {
        signedIn()
        val offer = activity.findViewById<TextView>(R.id.tv_balance_promised_payment)
        val take = activity.findViewById<Button>(R.id.btn_balance_promised_payment)
        awaitMain { take.visibility == View.VISIBLE }
        // The offer of 300 ₽ is shown before it is taken.
        assertEquals("Обещанный платёж: 300,00 ₽ сразу на счёт", offer.text.toString())

        take.performClick()
        // Taking it hides the button and raises the balance from 512.4 to 812.4.
        awaitMain { take.visibility == View.GONE && shownBalance() == balanceOf(812.4) }
        assertTrue(offer.text.startsWith("Обещанный платёж 300,00 ₽ подключён "))
        assertTrue(backend.individual.obj("balance")["promisedPayment"]["isActive"].asBoolean())
    }

    @Test
    fun thePaymentPageLeftForAnotherScreenBeforeItsAddressArrivesLoadsItOnReturn() {
        signedIn()
        chooseMethod(3)
        val form = awaitShown<PayWithNewCardFragment>()
        form.type(R.id.sum, "1500")
        awaitMain { form.findViewById<Button>(R.id.button_pay).isEnabled }
        form.findViewById<Button>(R.id.button_pay).performClick()
        // The page's screen asks for the address, then the menu's autopayment replaces it at once
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(activity).clickMenuItem(R.id.menu_autopayment)
        activity.supportFragmentManager.executePendingTransactions()
        // Gives the address's answer time to arrive while the payment page is off-screen.
        runMainFor(1000)
        awaitShown<AutoPaymentFragment>()

        // Going back shows the payment page again, and it must load the address that arrived while
        // it was away.
        activity.onBackPressed()
        awaitShown<PayWithCardWebViewFragment>()
        awaitMain { shadowOf(activity.findViewById<WebView>(R.id.web_view_card)).lastLoadedUrl != null }
    }

    @Test
    fun aPendingPrepaymentTakesNoSecondTapAndItsAnswerAfterLeavingIsDropped() {
        (backend.individual.list("subscriptions")[3] as ObjectNode).putObject("subsPrice")
            .put("costSum", 4000.0).put("costRest", 8000.0).put("maxCostPrePay", 8000.0).put("minCostPrePay", 100.0)
        signedIn()
        // Opens a prepayment with minimum 100 and pays 100; the button is disabled as soon as it
        // is tapped, so a second tap sends nothing.
        fun pay(): View {
            BaseInteractionListener(activity).showFragmentInContainer(PrepaymentFragment.newInstance(501004, subsPrice(100.0)))
            val screen = awaitShown<PrepaymentFragment>()
            awaitMain { screen.findViewById<View>(R.id.cl_prepayment_set).visibility == View.VISIBLE }
            screen.type(R.id.et_prepayment_set_sum, "100")
            screen.findViewById<Button>(R.id.btn_prepayment).performClick()
            assertFalse(screen.findViewById<Button>(R.id.btn_prepayment).isEnabled)
            return screen
        }
        val screen = pay()
        awaitMain { screen.findViewById<View>(R.id.cl_prepayment_status).visibility == View.VISIBLE }
        // Once the status shows, the button works again and takes the customer back to the
        // balance.
        assertTrue(screen.findViewById<Button>(R.id.btn_prepayment).isEnabled)
        screen.findViewById<Button>(R.id.btn_prepayment).performClick()
        awaitShown<BalanceFragment>()

        // Back before the main looper takes the answer
        pay()
        // Back right after paying, so the answer arrives after the screen has gone; runMainFor
        // lets it arrive, and the balance must still be the shown screen.
        activity.onBackPressed()
        runMainFor(1000)
        awaitShown<BalanceFragment>()
    }
}
