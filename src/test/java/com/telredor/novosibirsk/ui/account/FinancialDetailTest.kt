/*
 * Checks the financial detail on AccountActivity: the current month's operations and credit total,
 * the transaction sheet, and choosing a period in CalendarFragment. The expected lists are
 * computed from the backend's own transactions with operationsBetween rather than written out, and
 * compared with what purposes reads from the RecyclerView. The tests open screens by tapping
 * labels found with click, and poll with awaitMain until fragments and lists have loaded. Period
 * bounds are derived from today with withDayOfMonth and lengthOfMonth.
 */
package com.telredor.novosibirsk.ui.account

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.savvi.rangedatepicker.CalendarPickerView
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.fragments.CalendarFragment
import com.telredor.novosibirsk.ui.account.fragments.TransactionBottomSheetFragment
import com.telredor.novosibirsk.utils.Format
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FinancialDetailTest : BackendTest() {

    /**
     * Read once per test instance and used for month bounds; a 31-day month, for example, gives
     * days 1 to 31.
     */
    private val today = LocalDate.now()

    /**
     * Each launch signs the individual in and hands the account over as the splash screen does.
     */
    private fun launch(): AccountActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(backend.individual))
        return Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
    }

    /** The customer's transactions whose day (as the server sees it) lies in the period, newest first. */
    private fun operationsBetween(from: LocalDate, to: LocalDate): List<JsonNode> =
        backend.individual.list("transactions").filter { OffsetDateTime.parse(it["transactionDate"].asText()).toLocalDate() in from..to }

    /** The listed transactions' purposes, in order (the day headers left out). */
    private fun purposes(list: RecyclerView) = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.tv_financial_detail_purpose)?.text?.toString() }

    /**
     * Collects every TextView's text, hidden ones included.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Clicks the first TextView, depth-first, whose text equals the given text exactly; the label
     * itself gets the click, and a missing label throws on the !!.
     */
    private fun View.click(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(this)!!.performClick()
    }

    @Test
    fun theCurrentMonthsOperationsAreListedAndATransactionShowsItsDetails() {
        // The newest transaction happens today, so this month is never empty
        (backend.individual.list("transactions")[0] as ObjectNode).put("transactionDate", "${today}T12:00:00+07:00")
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.financial_detail_list)
        // The whole current month, from day 1 to the last day given by lengthOfMonth.
        val expected = operationsBetween(today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth()))
        // Waits on the count first, as the rows arrive asynchronously; their order is compared
        // after.
        awaitMain { purposes(list).size == expected.size }

        assertEquals("За текущий месяц", activity.findViewById<TextView>(R.id.financial_detail_total_title).text.toString())
        assertEquals(expected.map { it["purpose"]["title"].asText() }, purposes(list))
        // Only positive sums count as credit, formatted with Format.currency and prefixed with a
        // plus sign.
        assertEquals("+${Format.currency(expected.map { it["sum"].asDouble() }.filter { it > 0 }.sum())} ₽",
            activity.findViewById<TextView>(R.id.financial_detail_credet_sum).text.toString())

        // The first row, under today's header
        list.getChildAt(1).performClick()
        // The bottom sheet's view is created after the fragment is added, so the wait is for a
        // view and not only for the fragment.
        awaitMain { activity.supportFragmentManager.fragments.any { it is TransactionBottomSheetFragment && it.view != null } }
        val sheet = activity.supportFragmentManager.fragments.first { it is TransactionBottomSheetFragment }.requireView()
        // The sheet for the transaction set to today shows its amount, payment way, purpose and
        // the balance.
        assertTrue(texts(sheet).containsAll(listOf("+${Format.currency(1000.0)} ₽", "Оплата картой", "Пополнение баланса", "512,40 ₽")))
    }

    @Test
    fun aPeriodIsChosenInTheCalendarAndALongerOneRefused() {
        val activity = launch()
        val title = activity.findViewById<TextView>(R.id.financial_detail_total_title)
        // A filled title means the detail has loaded, so the period button acts on a ready screen.
        awaitMain { title.text.isNotEmpty() }
        // Opens the period picker and returns its calendar once the fragment tagged
        // CalendarFragment has a view.
        fun openCalendar(): CalendarPickerView {
            activity.findViewById<View>(R.id.btn_balance_financial_period).performClick()
            awaitMain { activity.supportFragmentManager.findFragmentByTag("CalendarFragment")?.view != null }
            return activity.supportFragmentManager.findFragmentByTag("CalendarFragment")!!.requireView().findViewById(R.id.calendar)
        }

        // From the first day three months back to the first of this month: too long
        val calendar = openCalendar()
        // Three months back, day 1, then three months forward and day 1 again; click takes the
        // first label with that text, so the range spans more than the screen allows.
        repeat(3) { calendar.click("‹") }
        calendar.click("1")
        repeat(3) { calendar.click("›") }
        calendar.click("1")
        (calendar.parent as View).click("ОК")
        // The refusal is an AlertDialog; after it is dismissed the calendar is still attached, so
        // another period can be picked at once.
        val refusal = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(refusal.window!!.decorView).contains("Слишком длинный период"))
        refusal.dismiss()
        assertTrue(calendar.isAttachedToWindow)

        // The whole of last month
        val month = today.minusMonths(1)
        // One month back, then day 1 and its last day, for example 30 in a 30-day month.
        calendar.click("‹")
        calendar.click("1")
        calendar.click(month.lengthOfMonth().toString())
        (calendar.parent as View).click("ОК")
        // The title shows both bounds in this day.month.year pattern.
        val dates = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        awaitMain { title.text.toString() == "С ${month.withDayOfMonth(1).format(dates)} по ${month.withDayOfMonth(month.lengthOfMonth()).format(dates)}" }
        val list = activity.findViewById<RecyclerView>(R.id.financial_detail_list)
        val expected = operationsBetween(month.withDayOfMonth(1), month.withDayOfMonth(month.lengthOfMonth()))
        // The list must hold exactly the chosen month's purposes, in the backend's order.
        awaitMain { purposes(list) == expected.map { it["purpose"]["title"].asText() } }
        // A period that is accepted closes the calendar fragment.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("CalendarFragment") == null)
    }
}
