/*
 * Exercises the voluntary blocking screen of the account activity under Robolectric. The
 * customer's data is edited before sign-in so that it holds a blocking running from three days ago
 * to four days ahead. openBlocking stores that blocking in both the blocking list and the first
 * subscription, then reaches the screen through the balance's option card and its info sheet, and
 * returns the screen's view. cancelBlocking and chooseUntil act on that view and on dialogs found
 * through ShadowDialog or the fragment tag. The allowed first day and longest period come from the
 * shared settings node, which the second test rewrites while the screen is open.
 */
package com.telredor.novosibirsk.ui.account.fragments.account.blockaccount

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fasterxml.jackson.databind.node.ObjectNode
import com.savvi.rangedatepicker.CalendarPickerView
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Blocking
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.stub.backend.StandInBackend
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.InfoBottomSheetFragment
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The voluntary blocking, reached from the balance's blocking card and its sheet while the
 * customer's blocking (from three days ago, for a week, at 100 ₽) is on.
 */
@RunWith(RobolectricTestRunner::class)
class BlockAccountTest : BackendTest() {

    /**
     * Set only in openBlocking, which each test calls first.
     */
    private lateinit var activity: AccountActivity
    private val dates = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    /**
     * A getter, so each read returns the current settings node, including anything a test has put
     * into it.
     */
    private val settings get() = backend.common["voluntaryBlockingSettings"] as ObjectNode
    /**
     * Parsed from the settings' ISO date text on every read, so changing settings moves it too.
     */
    private val firstDay get() = LocalDate.parse(settings["from"].asText())

    /**
     * Collects the text of every TextView under the view, depth first in child order. Views that
     * are not text add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** Taps the text, or the nearest view around it that takes taps. */
    private fun View.click(text: String) {
        // Depth-first search for the first TextView whose text matches exactly, or null if there
        // is none.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Walks from the match up through its parents to the first view with a click listener. If
        // nothing matches, the sequence is empty and first throws; it also throws when no ancestor
        // has a listener.
        generateSequence(find(this)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Empty when there is no latest dialog or it is not an AlertDialog, so the contains checks
     * fail rather than throw.
     */
    private fun latestDialogTexts() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { texts(it.window!!.decorView) }.orEmpty()

    private fun openBlocking(): View {
        val today = StandInBackend.today()
        val customer = backend.individual
        // The stored blocking and the subscription's blocking cover the same days. The
        // subscription's times use a +07:00 offset and run from midnight of the first day to the
        // end of the last, so the blocking is active today.
        customer.list("voluntaryBlockings").addObject()
            .put("from", "${today.minusDays(3)}").put("to", "${today.plusDays(4)}").put("cost", 100.0)
        (customer.list("subscriptions")[0] as ObjectNode).putObject("blocking").put("typeId", Blocking.USER_BLOCK)
            .put("from", "${today.minusDays(3)}T00:00:00+07:00").put("to", "${today.plusDays(4)}T23:59:59+07:00")
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(customer))
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()

        val cards = activity.findViewById<ViewGroup>(R.id.fbl_option_activate)
        // The blocking option card appears only after the account data loads.
        awaitMain { texts(cards).contains("Блокировка") }
        cards.click("Блокировка")
        // Tapping the card opens an info sheet, and that sheet's button leads on to the blocking
        // screen.
        awaitMain { activity.supportFragmentManager.fragments.any { it is InfoBottomSheetFragment && it.view != null } }
        activity.supportFragmentManager.fragments.first { it is InfoBottomSheetFragment }
            .requireView().findViewById<Button>(R.id.btn_bottom_info).performClick()
        awaitMain { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? BlockAccountFragment)?.view != null }
        // The !! holds because the wait above ends only once the container holds the blocking
        // fragment with a view.
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
    }

    private fun cancelBlocking(screen: View) {
        screen.findViewById<Button>(R.id.block_account_active_cancel_block).performClick()
        // Makes sure the open dialog is the cancel confirmation before its positive button is
        // pressed.
        assertTrue(latestDialogTexts().contains("Отменить блокировку?"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The set-up section showing with its terms filled marks the cancellation as answered.
        awaitMain { screen.findViewById<View>(R.id.block_account_set).visibility == View.VISIBLE && screen.text(R.id.block_account_set_terms).isNotEmpty() }
    }

    /** In the calendar that opens on the first possible day (already chosen), the period's end. */
    private fun chooseUntil(screen: View, first: LocalDate, end: LocalDate): View {
        // Opens the period calendar as a dialog fragment under the tag "dialog".
        screen.findViewById<Button>(R.id.block_account_set_choose_period).performClick()
        awaitMain { activity.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        val calendar = dialog.findViewById<CalendarPickerView>(R.id.calendar)
        // Taps the next-month arrow once per month boundary between the start and the end. For
        // example, an end two calendar months after the start takes two taps, whatever the days.
        repeat(ChronoUnit.MONTHS.between(YearMonth.from(first), YearMonth.from(end)).toInt()) { calendar.click("›") }
        // Then taps the end's day number in the month now shown.
        calendar.click(end.dayOfMonth.toString())
        return dialog
    }

    @Test
    fun theBlockingIsShownWithItsCostCancelledAndOneSetForAllowedDates() {
        val today = StandInBackend.today()
        val screen = openBlocking()
        val active = screen.findViewById<View>(R.id.block_account_active)
        // Waits for the active section and an enabled cancel button before reading the fields.
        awaitMain { active.visibility == View.VISIBLE && screen.findViewById<Button>(R.id.block_account_active_cancel_block).isEnabled }
        assertEquals("Блокировка действует", screen.text(R.id.block_account_active_header))
        assertEquals(today.minusDays(3).format(dates), screen.text(R.id.block_account_active_period_from))
        // The cost is shown with a decimal comma and two decimals, e.g. 100.0 as 100,00.
        assertEquals("100,00 ₽", screen.text(R.id.block_account_active_cost_value))
        assertEquals("Блокировка закончится ${today.plusDays(4).format(dates)}", screen.text(R.id.block_account_active_notification))

        cancelBlocking(screen)
        assertTrue(latestDialogTexts().contains("Блокировка отменена"))
        // Cancelling removed the stored blocking.
        assertEquals(0, backend.individual.list("voluntaryBlockings").size())
        assertEquals(View.GONE, active.visibility)
        // The terms text is built from the settings' first day and their longest period of 90
        // days.
        assertEquals("Блокировку можно начать с ${firstDay.format(dates)}. Самый долгий срок, дней: 90", screen.text(R.id.block_account_set_terms))

        // 40 days: more than 30, up to 60
        val end = firstDay.plusDays(39)
        // OK only picks the period. As the next check shows, nothing is stored until activate is
        // tapped.
        chooseUntil(screen, firstDay, end).findViewById<Button>(R.id.ok).performClick()
        val activate = screen.findViewById<Button>(R.id.block_account_set_activate)
        awaitMain { activate.visibility == View.VISIBLE }
        assertEquals("С ${firstDay.format(dates)} по ${end.format(dates)}, стоимость 100,00 ₽", screen.text(R.id.block_account_set_period))
        assertEquals(0, backend.individual.list("voluntaryBlockings").size())

        activate.performClick()
        awaitMain { active.visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.block_account_set).visibility)
        // After activation, the active section shows the new blocking with its end and cost, and
        // the set-up section is hidden.
        assertEquals("Блокировка запланирована", screen.text(R.id.block_account_active_header))
        assertEquals(end.format(dates), screen.text(R.id.block_account_active_period_to))
        assertEquals("100,00 ₽", screen.text(R.id.block_account_active_cost_value))
        val stored = backend.individual.list("voluntaryBlockings").single()
        // Stored with ISO dates, and the cost is read back as its double text.
        assertEquals(listOf("$firstDay", "$end", "100.0"), listOf("from", "to", "cost").map { stored[it].asText() })

        // Back on the balance, the cancelled blocking's card is gone
        activity.onBackPressed()
        // The type View? lets the lookup return null while the balance screen is coming back.
        awaitMain { activity.findViewById<View?>(R.id.ll_option_activate)?.visibility == View.GONE }
    }

    @Test
    fun datesOutsideTheSettingsAreRefused() {
        val screen = openBlocking()
        // The same wait as in the first test before cancelling.
        awaitMain { screen.findViewById<Button>(R.id.block_account_active_cancel_block).isEnabled }
        cancelBlocking(screen)

        // Longer than the longest blocking: the calendar doesn't take it
        val calendar = chooseUntil(screen, firstDay, firstDay.plusDays(90))
        assertFalse(calendar.findViewById<Button>(R.id.ok).isEnabled)
        calendar.findViewById<Button>(R.id.cancel).performClick()
        // Waits for the calendar to close so the next chooseUntil finds a fresh dialog under the
        // same tag.
        awaitMain { activity.supportFragmentManager.findFragmentByTag("dialog") == null }

        // The server now lets blockings start five days later only
        val first = firstDay
        val later = first.plusDays(5)
        settings.put("from", "$later")
        // The calendar is still navigated from the old first day, so the chosen start is earlier
        // than the server now allows.
        chooseUntil(screen, first, first.plusDays(9)).findViewById<Button>(R.id.ok).performClick()
        // The refusal comes back as a dialog naming the new first day, and nothing is activated or
        // stored.
        awaitMain { latestDialogTexts().contains("Блокировку можно начать не раньше ${later.format(dates)}") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.block_account_set_activate).visibility)
        assertEquals(0, backend.individual.list("voluntaryBlockings").size())
    }
}
