/*
 * Exercises the account screen's help flow under Robolectric against the backend that BackendTest
 * provides. openHelp signs a customer in, starts AccountActivity and taps the help menu item. Each
 * test then waits for fragments, either in the activity's container through awaitShown or in a
 * child fragment manager through awaitSheet, and acts on their views. The recursive helpers texts
 * and find read the visible texts of a view tree or locate a TextView by its exact text. Results
 * are checked both on screen and in what the backend recorded, such as company.list("requests").
 */
package com.telredor.novosibirsk.ui.account.fragments.help

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.runMainFor
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.stub.backend.Customer
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.bid.CreateRequestBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.bid.SemaphoreDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueListFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueRateFragment
import com.telredor.novosibirsk.ui.account.fragments.statements.StatementsFragment
import com.telredor.novosibirsk.ui.chat.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

/**
 * Help from the account screen's menu: the address it is for, a specialist's visit asked for,
 * the customer's requests, a request cancelled and one rated.
 */
@RunWith(RobolectricTestRunner::class)
class HelpTest : BackendTest() {

    /**
     * Set by openHelp and reassigned after a recreation, so the helpers always look at the live
     * activity instance.
     */
    private lateinit var activity: AccountActivity
    /**
     * Kept from openHelp so that a test can recreate the activity through the same controller.
     */
    private lateinit var controller: ActivityController<AccountActivity>

    /**
     * Must run before any other helper, since it sets activity and controller. A company waits for
     * the statements screen and an individual waits for a non-empty balance before the help item
     * is tapped.
     */
    private fun openHelp(customer: Customer) {
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(customer))
        // setup() takes the activity through create, start and resume so that fragments attach.
        // also captures the controller before get() returns the activity.
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().also { controller = it }.get()
        // The company's important statement comes first
        if (customer.isCompany) awaitShown<StatementsFragment>() else awaitMain { activity.findViewById<TextView>(R.id.balance).text.isNotEmpty() }
        // The click goes through Robolectric's shadow of the activity's options menu.
        shadowOf(activity).clickMenuItem(R.id.menu_help)
    }

    /**
     * The reified T lets the as? T check run at runtime, so while the container holds another
     * fragment type, or one without a view yet, the wait continues. The view is then looked up
     * again without the type check.
     */
    private inline fun <reified T : Fragment> awaitShown(): View {
        awaitMain { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? T)?.view != null }
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
    }

    /**
     * Sheets and pickers here are added to a child fragment manager rather than to the container,
     * so the caller passes the manager to search. The wait needs a T with a view; the return takes
     * the first T in the manager's list.
     */
    private inline fun <reified T : Fragment> awaitSheet(manager: FragmentManager): T {
        awaitMain { manager.fragments.any { it is T && it.view != null } }
        return manager.fragments.first { it is T } as T
    }

    /**
     * Depth-first in child order, keeping only TextViews that are VISIBLE themselves; a parent's
     * visibility is not checked. Buttons and EditTexts are TextViews, so their texts count. For
     * example, a layout holding a visible "A" and a GONE "B" gives ["A"].
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

    /**
     * Checks the view itself before its children and returns the first exact match of the whole
     * text in depth-first order, or null if none matches.
     */
    private fun find(view: View, text: String): TextView? = if (view is TextView && view.text.toString() == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }

    private fun View.button(id: Int) = findViewById<Button>(id)

    @Test
    fun aVisitIsAskedForTheChosenAddressOnlyWithTheProblemDescribedThenTheRequestIsListedAndCancelled() {
        // The company customer has two addresses, so help starts with the address choice.
        val company = backend.company
        openHelp(company)
        val addresses = awaitShown<AutoTherapySelectPatientFragment>().findViewById<RecyclerView>(R.id.autotherapy_patient_list)
        // childCount counts the rows that are attached, so the wait covers the asynchronous load
        // and layout of both addresses.
        awaitMain { addresses.childCount == 2 }
        val warehouse = find(addresses, "ул. Фрунзе, д. 5, склад 2") as RadioButton
        // The radio button is marked pressed before the click, as a touch would leave it.
        warehouse.isPressed = true
        warehouse.performClick()
        // The confirm button is looked up on the activity rather than on the fragment's view.
        activity.findViewById<Button>(R.id.autotherapy_select_patient_btn).performClick()

        val help = awaitShown<HelpFragment>()
        // The help screen shows the chosen address together with its IP address.
        assertTrue(texts(help).containsAll(listOf("ул. Фрунзе, д. 5, склад 2", "10.40.60.10")))
        // No visit without the problem described
        val create = help.button(R.id.help_create_request_btn)
        assertFalse(create.isEnabled)
        // Text made only of spaces keeps the button disabled, so whitespace counts as empty.
        help.findViewById<EditText>(R.id.help_description_et).setText("   ")
        assertFalse(create.isEnabled)
        help.findViewById<EditText>(R.id.help_description_et).setText("Камеры не пишут")
        assertTrue(create.isEnabled)
        create.performClick()

        // The sheet is looked up in the help fragment's child manager, not in the activity's
        // manager.
        val helpFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        val sheet = awaitSheet<CreateRequestBottomSheetFragment>(helpFragment.childFragmentManager).requireView()
        // The phone field starts with the company's phone number, already formatted.
        assertEquals("7 (923) 765-43-21", sheet.findViewById<EditText>(R.id.phoneeditor_phone_et).text.toString())
        // Creating stays disabled until a time is chosen on the sheet.
        assertFalse(sheet.button(R.id.request_bottom_sheet_create_btn).isEnabled)
        // Tapping the time field opens SemaphoreDetailsFragment in the sheet's own child manager,
        // one level deeper.
        sheet.findViewById<EditText>(R.id.request_bottom_sheet_time_et).performClick()
        val sheetFragment = helpFragment.childFragmentManager.fragments.first { it is CreateRequestBottomSheetFragment }
        val hours = awaitSheet<SemaphoreDetailsFragment>(sheetFragment.childFragmentManager).requireView()
        // The hours load asynchronously, so the wait is for the slot's text to appear.
        awaitMain { find(hours, "10:00") != null }
        // The first free hour: the seed's first day at 10:00
        find(hours, "10:00")!!.performClick()
        // The expected day comes from the first entry of the seed's "semaphore" array, so the
        // assertion follows the seed rather than a fixed date.
        val day = LocalDate.parse(backend.common["semaphore"][0]["day"].asText())
        // The field shows the day as dd.MM.yyyy followed by the chosen hour.
        assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " 10:00",
            sheet.findViewById<EditText>(R.id.request_bottom_sheet_time_et).text.toString())
        sheet.findViewById<EditText>(R.id.request_bottom_sheet_description_et).setText("Вход со двора")
        assertTrue(sheet.button(R.id.request_bottom_sheet_create_btn).isEnabled)
        sheet.button(R.id.request_bottom_sheet_create_btn).performClick()

        // The seed already holds one request, so a size of 2 means the new one was stored; the
        // toast confirms it reached the screen.
        awaitMain { company.list("requests").size() == 2 && ShadowToast.getTextOfLatestToast() == "Заявка отправлена" }
        val sent = company.list("requests")[1]
        // The stored description joins the help text, the sheet's comment and the contact phone on
        // separate labelled lines.
        assertEquals("Камеры не пишут\nКомментарий: Вход со двора\nТелефон для связи: 7 (923) 765-43-21", sent["description"].asText())
        // The request carries the subscription id of the warehouse address chosen first.
        assertEquals(602001, sent["subscriptionId"].asLong())
        // Compared as instants, so whatever offset the string carries does not matter. The 10:00
        // is taken in the default zone.
        assertEquals(day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant(), OffsetDateTime.parse(sent["desiredTime"].asText()).toInstant())
        // After sending, the help screen's description is cleared.
        assertEquals("", help.findViewById<EditText>(R.id.help_description_et).text.toString())

        help.button(R.id.help_issues_btn).performClick()
        val list = awaitShown<IssueListFragment>().findViewById<RecyclerView>(R.id.recycler_view)
        // Two rows: the seed's request and the one just sent.
        awaitMain { list.childCount == 2 }
        assertTrue(texts(list.getChildAt(1)).containsAll(listOf("Новое обращение", "Новая", "Нет интернета")))
        list.getChildAt(1).performClick()

        var details = awaitShown<IssueDetailsFragment>()
        // The details load asynchronously; the status text shows they arrived.
        awaitMain { details.findViewById<TextView>(R.id.issue_status).text == "Новая" }
        details.button(R.id.button_cancel).performClick()
        // Cancelling is awaited in two places: the backend record's status id and the status text
        // on screen.
        awaitMain { sent["status"]["id"].asInt() == 4 && details.findViewById<TextView>(R.id.issue_status).text == "Отменена" }
        // A cancelled request loses its cancel button. The target date becomes INVISIBLE, so it
        // still takes its space.
        assertEquals(View.GONE, details.button(R.id.button_cancel).visibility)
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.issue_target_date).visibility)
    }

    @Test
    fun aResolvedRequestIsRatedAndAQuestionOnItGoesToTheChat() {
        val individual = backend.individual
        // One address: the help opens for it at once
        openHelp(individual)
        // With one address there is no address choice, so the help screen opens directly.
        val help = awaitShown<HelpFragment>()
        assertTrue(texts(help).contains("ул. Ленина, д. 10, кв. 5"))
        help.button(R.id.help_issues_btn).performClick()
        val list = awaitShown<IssueListFragment>().findViewById<RecyclerView>(R.id.recycler_view)
        awaitMain { list.childCount == 2 }
        // The click goes to the direct parent of the id's text, the row view that handles taps.
        find(list, "NSK-7001")!!.let { (it.parent as View).performClick() }

        val details = awaitShown<IssueDetailsFragment>()
        awaitMain { details.findViewById<TextView>(R.id.issue_id).text == "NSK-7001" }
        assertTrue(texts(details).containsAll(listOf("Выполнена", "Заменён кабель в подъезде")))
        // A finished request shows no cancel button.
        assertEquals(View.GONE, details.button(R.id.button_cancel).visibility)
        details.button(R.id.button_rate).performClick()

        val rate = awaitShown<IssueRateFragment>()
        // The rating is set on the RatingBar directly, not by touch.
        rate.findViewById<RatingBar>(R.id.issue_rate_rating_bar).rating = 4f
        rate.findViewById<EditText>(R.id.issue_rate_comment_title).setText("Быстро и аккуратно")
        rate.button(R.id.issue_rate_send_btn).performClick()
        // path() yields a missing node while no review exists yet, and asInt() on it gives 0. The
        // wait therefore polls without a null failure until the rating is 4 and the thank-you
        // dialog is shown.
        awaitMain { individual.list("requests")[0].path("review").path("rating").asInt() == 4 && ShadowDialog.getLatestDialog() != null }
        assertEquals("Быстро и аккуратно", individual.list("requests")[0]["review"]["comment"].asText())
        val done = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Спасибо! Ваша оценка сохранена", done.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog returns to the request's details, which the next line relies on.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        awaitShown<IssueDetailsFragment>().button(R.id.button_ask_a_question).performClick()
        // Asking a question on a request opens the chat screen in the container.
        awaitShown<ChatFragment>()
    }

    @Test
    fun aPhoneBeingTypedOnTheVisitSheetStaysWhenTheScreenIsRecreated() {
        openHelp(backend.individual)
        awaitShown<HelpFragment>().findViewById<EditText>(R.id.help_description_et).setText("Нет интернета")
        awaitShown<HelpFragment>().button(R.id.help_create_request_btn).performClick()
        // A local function looks the sheet up anew on every call, because after recreation the old
        // fragment and its views are gone.
        fun phone() = awaitSheet<CreateRequestBottomSheetFragment>(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
            .childFragmentManager).requireView().findViewById<EditText>(R.id.phoneeditor_phone_et)
        // The sheet starts with the individual's phone number.
        assertEquals("7 (913) 123-45-67", phone().text.toString())
        phone().setText("8913")

        // The account's phone comes again to the new sheet, whose field got back what was typed
        activity = controller.recreate().get()
        // The typed digits come back through the phone mask as "8 (913", rather than the account's
        // number.
        assertEquals("8 (913", phone().text.toString())
    }

    @Test
    fun aRatingLeftBeforeTheServerAnswersLeavesTheDetailsWorking() {
        // The same request NSK-7001 is opened as in the rating test, but here the answer to the
        // rating is left for after leaving the screen.
        openHelp(backend.individual)
        awaitShown<HelpFragment>().button(R.id.help_issues_btn).performClick()
        val list = awaitShown<IssueListFragment>().findViewById<RecyclerView>(R.id.recycler_view)
        awaitMain { list.childCount == 2 }
        find(list, "NSK-7001")!!.let { (it.parent as View).performClick() }
        val details = awaitShown<IssueDetailsFragment>()
        awaitMain { details.findViewById<TextView>(R.id.issue_id).text == "NSK-7001" }
        details.button(R.id.button_rate).performClick()

        // Back before the main looper takes the answer, then a second for it to come
        awaitShown<IssueRateFragment>().button(R.id.issue_rate_send_btn).performClick()
        // Back is pressed in the same main-looper turn as the send, so the rate screen is gone
        // before the answer is handled.
        activity.onBackPressed()
        runMainFor(1000)
        // The only check: the details fragment is again in the container with a view after the
        // late answer.
        awaitShown<IssueDetailsFragment>()
    }
}
