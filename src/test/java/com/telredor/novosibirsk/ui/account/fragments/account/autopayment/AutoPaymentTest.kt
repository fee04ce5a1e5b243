/*
 * Drives the account activity under Robolectric to the autopayment screen, then checks both what
 * the form shows and what the backend's customer lists hold after each action. openAutoPayment
 * builds the activity for the signed-in individual, opens the screen from the menu and waits until
 * the form and the card rows are filled. The other helpers read or tap views inside that screen,
 * or inside bottom sheets found in the fragment manager. Each action that reaches the backend is
 * followed by awaitMain polling for the resulting screen state, so the backend lists are read only
 * after the screen has shown the change.
 */
package com.telredor.novosibirsk.ui.account.fragments.account.autopayment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.account.fragments.NumberPickerBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.SelectCardBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithCardWebViewFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The autopayment screen from the account menu: the individual customer's autopayment (card-1,
 * the 25th, 949 ₽) and two saved cards, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class AutoPaymentTest : BackendTest() {

    /**
     * Assigned only in openAutoPayment. screen(), sheet() and the other helpers read it, so every
     * test must call openAutoPayment first.
     */
    private lateinit var activity: AccountActivity

    private fun openAutoPayment(): View {
        // The account extra comes from signIn, so the activity starts already logged in as the
        // individual customer.
        val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
            .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(backend.individual))
        activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        // Waits for a non-empty balance before using the menu, so the account data has loaded
        // before the autopayment screen is opened.
        awaitMain { activity.findViewById<TextView>(R.id.balance).text.isNotEmpty() }
        shadowOf(activity).clickMenuItem(R.id.menu_autopayment)
        // Both conditions are needed: a visible form and at least one listed card. Together they
        // mean the tests start from the loaded autopayment and card list, not from a half-filled
        // screen.
        awaitMain { screen()?.view?.findViewById<View>(R.id.ll_autopayment_form)?.visibility == View.VISIBLE && cards().isNotEmpty() }
        // The !! holds because the wait above ends only once screen() has returned a fragment with
        // a view.
        return screen()!!.requireView()
    }

    /**
     * The as? cast gives null while another fragment fills the container, so the waits can poll it
     * before the screen opens.
     */
    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? AutoPaymentFragment

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The saved cards as the screen lists them, "(autopayment)" after the one that has it. */
    private fun cards(): List<String> {
        // Returns an empty list while the screen or its card container is missing, which lets the
        // waits call this before the screen exists.
        val list = screen()?.view?.findViewById<ViewGroup>(R.id.ll_autopayment_cards) ?: return emptyList()
        // Each row becomes its card-number text, with " (autopayment)" appended only when the
        // row's active label is VISIBLE. An INVISIBLE or GONE label adds nothing.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            row.text(R.id.tv_autopayment_card_number) +
                if (row.findViewById<View>(R.id.tv_autopayment_card_active).visibility == View.VISIBLE) " (autopayment)" else ""
        }
    }

    /**
     * Reified so the fragment type can be tested at run time. It waits until some fragment of that
     * type has a view, then returns the view of the first fragment of that type.
     */
    private inline fun <reified T : Fragment> sheet(): View {
        awaitMain { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
        return activity.supportFragmentManager.fragments.first { it is T }.requireView()
    }

    /**
     * The card field must already have been tapped so that the select-card sheet is open. Position
     * 0 is the first saved card and 1 the second. The wait is needed because the RecyclerView
     * creates a holder only once that row has been laid out.
     */
    private fun pickCard(position: Int) {
        val list = sheet<SelectCardBottomSheetFragment>().findViewById<RecyclerView>(R.id.card_bottom_sheet_list_rv)
        awaitMain { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.payment_method_item).performClick()
    }

    /**
     * Opens the day sheet and checks that the picker stops at 28. It sets the value directly and
     * confirms with done. The form shows the new day later, so callers wait on the day text.
     */
    private fun pickDay(form: View, day: Int) {
        form.findViewById<View>(R.id.tv_autopayment_day).performClick()
        val sheet = sheet<NumberPickerBottomSheetFragment>()
        assertEquals(28, sheet.findViewById<NumberPicker>(R.id.number_picker).maxValue)
        sheet.findViewById<NumberPicker>(R.id.number_picker).value = day
        sheet.findViewById<View>(R.id.number_picker_done_bt).performClick()
    }

    /**
     * Read from the backend on every call, so each check sees the state after the latest request.
     */
    private fun autopayments() = backend.individual.list("autopayments")

    @Test
    fun theAutopaymentIsChangedDeletedAndSetUpAgainAndTheCardsShowWhichHasIt() {
        val form = openAutoPayment()
        assertEquals("25 числа каждого месяца", form.text(R.id.tv_autopayment_day))
        assertEquals("427600******1234", form.text(R.id.tv_autopayment_card))
        assertEquals("949", form.text(R.id.et_autopayment_amount))
        assertEquals("ivanov@example.ru", form.text(R.id.et_autopayment_email))
        // Only the card that holds the autopayment gets the marker.
        assertEquals(listOf("VISA 427600******1234 (autopayment)", "MASTERCARD 546900******5678"), cards())

        // Changed: another card, day and amount
        form.type(R.id.et_autopayment_amount, "1000")
        // Tapping the card field opens the select-card sheet that pickCard works in.
        form.findViewById<View>(R.id.tv_autopayment_card).performClick()
        pickCard(1)
        pickDay(form, 10)
        // The day text changes only after the sheet is confirmed, so this waits before the other
        // fields are read.
        awaitMain { form.text(R.id.tv_autopayment_day) == "10 числа каждого месяца" }
        assertEquals("546900******5678", form.text(R.id.tv_autopayment_card))
        assertEquals("1000", form.text(R.id.et_autopayment_amount))
        form.findViewById<Button>(R.id.btn_autopayment_save).performClick()
        // The save is answered asynchronously. The marker moving to the second card shows the
        // answer has been applied, so the backend checks below see the saved record.
        awaitMain { cards() == listOf("VISA 427600******1234", "MASTERCARD 546900******5678 (autopayment)") }
        // Still exactly one autopayment: saving changed the existing one rather than adding a
        // second.
        assertEquals(1, autopayments().size())
        assertEquals("card-2", autopayments()[0]["cardId"].asText())
        assertEquals(10, autopayments()[0]["dayOfMonth"].asInt())
        assertEquals(1000.0, autopayments()[0]["amount"].asDouble(), 0.001)

        // Deleted
        form.findViewById<View>(R.id.btn_autopayment_delete).performClick()
        // The save button's label switches once no autopayment exists, which marks the delete as
        // finished.
        awaitMain { form.text(R.id.btn_autopayment_save) == "Подключить" }
        assertEquals(0, autopayments().size())
        // The delete button is hidden while there is nothing to delete.
        assertEquals(View.GONE, form.findViewById<View>(R.id.btn_autopayment_delete).visibility)
        awaitMain { cards() == listOf("VISA 427600******1234", "MASTERCARD 546900******5678") }

        // Set up again, paid when the balance falls below 300 ₽
        form.findViewById<View>(R.id.rb_autopayment_threshold).performClick()
        // In threshold mode the day field is hidden.
        assertEquals(View.GONE, form.findViewById<View>(R.id.tv_autopayment_day).visibility)
        form.type(R.id.et_autopayment_threshold, "300")
        // Uses a comma as the decimal separator. The record below expects it stored as 500.5.
        form.type(R.id.et_autopayment_amount, "500,50")
        form.findViewById<View>(R.id.tv_autopayment_card).performClick()
        pickCard(0)
        awaitMain { form.text(R.id.tv_autopayment_card) == "427600******1234" }
        form.findViewById<Button>(R.id.btn_autopayment_save).performClick()
        // The label switches back once the new autopayment exists, so the record can be read.
        awaitMain { form.text(R.id.btn_autopayment_save) == "Сохранить" }
        val created = autopayments()[0]
        // The email was not retyped, so the one kept in the form since the start is sent again.
        // The numbers come back as their double text, e.g. 300 as "300.0".
        assertEquals(listOf("card-1", "2", "300.0", "500.5", "ivanov@example.ru"),
            listOf("cardId", "type", "threshold", "amount", "email").map { created[it].asText() })
        // A threshold autopayment stores dayOfMonth as JSON null.
        assertTrue(created["dayOfMonth"].isNull)
        awaitMain { cards() == listOf("VISA 427600******1234 (autopayment)", "MASTERCARD 546900******5678") }
    }

    @Test
    fun theServersRefusalIsShownInTheErrorDialogAndAWrongEmailIsNotSent() {
        val form = openAutoPayment()
        // An amount above the range the server's refusal names, so the request is sent and then
        // refused.
        form.type(R.id.et_autopayment_amount, "20000")
        form.findViewById<View>(R.id.btn_autopayment_save).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Сумма автоплатежа — от 1 до 15 000 ₽", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refused save leaves the stored amount at its earlier value.
        assertEquals(949.0, autopayments()[0]["amount"].asDouble(), 0.001)
        // Closing the dialog returns to the form for the second attempt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        form.type(R.id.et_autopayment_amount, "900")
        form.type(R.id.et_autopayment_email, "ivanov@example")
        form.findViewById<View>(R.id.btn_autopayment_save).performClick()
        // Checked right after the click with no wait, so the email error is set before any request
        // is made. The unchanged amount below shows that 900 was not sent either.
        assertEquals("Это не адрес электронной почты", form.findViewById<TextInputLayout>(R.id.til_autopayment_email).error)
        assertEquals(949.0, autopayments()[0]["amount"].asDouble(), 0.001)
    }

    @Test
    fun aNewCardIsPaidWithAndSavedAndACardIsDeletedWithItsAutopayment() {
        // Makes the backend approve the card payment, so the flow ends with a new saved card and a
        // transaction.
        backend.cardPaymentApproved = true
        val form = openAutoPayment()
        form.findViewById<View>(R.id.btn_autopayment_new_card).performClick()

        // The payment page of the new card, as the web view's browser would follow it
        awaitMain { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? PayWithCardWebViewFragment)?.view != null }
        val webView = activity.findViewById<WebView>(R.id.web_view_card)
        // Robolectric's WebView loads nothing and only records the URL it was asked to load, so
        // the test fetches that page itself.
        awaitMain { shadowOf(webView).lastLoadedUrl != null }
        // A real HTTP call; execute blocks until the response arrives.
        val page = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().body!!.string()
        // The page names its next address in a url= attribute. The regex takes the text up to the
        // closing quote, and &amp; is turned back into & so the URL is the one a browser would
        // follow. The client's shouldOverrideUrlLoading then handles it as a navigation.
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, Regex("url=([^\"]+)\"").find(page)!!.groupValues[1].replace("&amp;", "&"))

        // The new card is listed as the third row once the client has handled that navigation.
        awaitMain { cards().size == 3 }
        assertEquals("MIR 220000******0003", cards()[2])
        assertEquals(949.0, backend.individual.list("transactions")[0]["sum"].asDouble(), 0.001)

        val screen = screen()!!.requireView()
        // Deletes the first row's card, the one that holds the autopayment.
        screen.findViewById<ViewGroup>(R.id.ll_autopayment_cards).getChildAt(0).findViewById<View>(R.id.btn_autopayment_card_delete).performClick()
        awaitMain { cards() == listOf("MASTERCARD 546900******5678", "MIR 220000******0003") }
        // Deleting that card also removed its autopayment on the backend, and the save label
        // switches back.
        assertEquals(0, autopayments().size())
        awaitMain { screen.text(R.id.btn_autopayment_save) == "Подключить" }
        // firstOrNull gives null once no stored card has that id.
        assertNull(backend.individual.list("cards").firstOrNull { it["id"].asText() == "card-1" })
    }
}
