/*
 * Drives AccountActivity under Robolectric against the BackendTest backend, starting it as the
 * splash screen does and checking the balance, statements, deeplinks, info sheets, notices,
 * account switching and rating. Tests change the backend's JSON nodes before a launch to steer
 * what the screens show, then wait with awaitMain for fragments in R.id.fragment_container and for
 * backend state to change. texts collects what is visibly written in a view tree, and clickView
 * taps a label by walking up to the nearest clickable ancestor. RecordingAccountActivity replaces
 * the info sheet's hand-offs so that the tests can see which one was asked for without starting
 * it.
 */
package com.telredor.novosibirsk.ui.account

import android.accounts.Account
import android.accounts.AccountManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.Blocking
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.stub.backend.StandInBackend
import com.telredor.novosibirsk.ui.account.fragments.BalanceFragment
import com.telredor.novosibirsk.ui.account.fragments.InfoBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.notification.NotificationDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.statements.StatementsFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionGroupFragment
import com.telredor.novosibirsk.ui.utils.getDeeplink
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest : BackendTest() {

    /** Records which of the info sheet's hand-offs the activity was asked for. */
    class RecordingAccountActivity : AccountActivity() {
        /**
         * Entries are appended in the order the hand-offs are called, so a test can assert both
         * which ones happened and their order.
         */
        val handOffs = mutableListOf<String>()
        /**
         * Each override only records the call and does not call the superclass, so no payment,
         * blocking or chat screen is actually opened.
         */
        override fun onSelectPaymentMethod() { handOffs += "top-up" }
        override fun onBlockAccount() { handOffs += "blocking" }
        override fun onChatWithSupport() { handOffs += "chat" }
    }

    /** As the splash screen starts it: the signed-in account under EXTRA_ACCOUNT. */
    private fun <T : AccountActivity> launch(account: Account, type: Class<T>, extras: Intent.() -> Unit = {}): ActivityController<T> {
        // apply(extras) runs after EXTRA_ACCOUNT has been put, so a caller's block can add further
        // extras such as DEEPLINK.
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra(AccountActivity.EXTRA_ACCOUNT, account).apply(extras)
        // The controller is returned rather than the activity so that tests can recreate it or
        // drive its lifecycle.
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun launch(account: Account) = launch(account, AccountActivity::class.java)

    /**
     * Null until a fragment has been committed to the container, which is why callers poll it with
     * is checks.
     */
    private fun AccountActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * Depth-first in child order; only leaf TextViews are checked for VISIBLE, so hidden labels
     * are dropped but a visible label inside a hidden group is still collected. Buttons count as
     * TextViews.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

    private fun clickView(view: View, vararg text: String) {
        // Returns the first TextView, depth-first, whose whole text equals any of the given
        // strings.
        fun find(v: View): View? = if (v is TextView && v.text.toString() in text) v
            else (v as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Walks from the matched label up through its parents and clicks the first view with a
        // click listener; first() throws if no label matched or if nothing on that chain is
        // clickable.
        generateSequence(find(view)) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    @Test
    fun landsOnTheBalanceWithTheCustomersBalanceAndSubscriptions() {
        // An important statement too old for the splash screen doesn't open by itself either
        (backend.individual.list("statements")[0] as ObjectNode).put("important", true)
            .put("date", "${StandInBackend.today().minusDays(45)}T10:00:00+07:00")
        // The important statement is 45 days old here, and the activity still lands on the
        // balance, not the statements.
        val activity = launch(signIn(backend.individual)).get()
        val subscriptions = activity.findViewById<ViewGroup>(R.id.ll_balance_subscriptions)
        // The balance and the subscription list fill in separately, so both are awaited before
        // anything is asserted.
        awaitMain { activity.findViewById<TextView>(R.id.balance).text.isNotEmpty() && texts(subscriptions).contains("Антивирус") }

        assertEquals("512,40 ₽", activity.findViewById<TextView>(R.id.balance).text.toString())
        assertEquals("Договор 1000123", activity.supportActionBar!!.title)
        // One address: its group opens by itself
        assertTrue(texts(subscriptions).containsAll(listOf("ул. Ленина, д. 10, кв. 5", "Пакет услуг", "949,00 ₽/мес.")))

        // Tapping the package row opens its group; going back must return to BalanceFragment.
        clickView(subscriptions, "Пакет услуг")
        awaitMain { activity.shown() is SubscriptionGroupFragment }
        activity.onBackPressed()
        awaitMain { activity.shown() is BalanceFragment }

        // The toolbar's statements item counts the unread one and opens the statements
        val menu = MenuBuilder(activity).also { activity.onCreateOptionsMenu(it); activity.onPrepareOptionsMenu(it) }
        // The menu is built with MenuBuilder and both callbacks are called by hand so that the
        // item's visibility and action view exist to be checked.
        val statements = menu.findItem(R.id.menu_statements)
        assertTrue(statements.isVisible)
        // The badge in the action view reads 1, the number of unread statements.
        assertEquals(listOf("1"), texts(statements.actionView!!))
        assertTrue(activity.shown() is BalanceFragment)
        // The click goes to the action view, not the menu item, because the badge view is what the
        // toolbar shows.
        statements.actionView!!.performClick()
        awaitMain { activity.shown() is StatementsFragment }
    }

    @Test
    fun theImportantStatementIsShownFirstAndStatementsAreReadAndDeleted() {
        val company = backend.company
        // The company has an important unread statement, so the activity opens on
        // StatementsFragment; the wait is for its single row.
        val activity = launch(signIn(company)).get()
        awaitMain { (activity.shown() as? StatementsFragment)?.view?.findViewById<RecyclerView>(R.id.rv_statements)?.childCount == 1 }
        val list = activity.findViewById<RecyclerView>(R.id.rv_statements)
        // This is the backend's own node for the statement, so polling it below sees the update
        // made when the statement is read.
        val statement = company.list("statements")[0]

        // Tapping the title opens the statement, which marks it read and shows its body in the
        // list.
        clickView(list, "Новые условия договора")
        awaitMain { statement["isRead"].asBoolean() }
        assertTrue(texts(list).contains(statement["body"].asText()))

        list.getChildAt(0).findViewById<Button>(R.id.btn_statement_delete).performClick()
        // Both the backend list and the RecyclerView must be empty before the empty-state view is
        // checked.
        awaitMain { company.list("statements").size() == 0 && list.childCount == 0 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_statements_empty).visibility)
    }

    @Test
    fun aDeeplinkIsPerformedOnce() {
        // The deeplink goes in as an extra on top of the account, through launch's extras block.
        val controller = launch(signIn(backend.individual), AccountActivity::class.java) {
            putExtra(AccountActivity.DEEPLINK, getDeeplink("https://example.org/summer"))
        }
        // The deeplink is carried out during setup, as an ACTION_VIEW intent for the URI.
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.org/summer"), opened.data)

        // A recreate followed by a whole lifecycle round starts nothing more, so the deeplink is
        // performed once per launch, not once per creation.
        controller.recreate()
        controller.pause().stop().start().resume()
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun theInfoSheetsButtonsReachTheActivity() {
        // The first subscription gets summer mode and a simple blocking, so that both info cards
        // appear on the balance.
        val main = backend.individual.list("subscriptions")[0] as ObjectNode
        main.put("hasSummer", true)
        val blocking = main.putObject("blocking").put("typeId", Blocking.SIMPLE_BLOCK).put("from", "2026-12-10T00:00:00+07:00")
        val account = signIn(backend.individual)
        var controller = launch(account, RecordingAccountActivity::class.java)

        // Reads controller at call time, so after controller is reassigned it acts on the new
        // activity; the final wait for the sheet's removal keeps the next tap from finding the old
        // sheet.
        fun tapCardAndButton(card: String) {
            val activity = controller.get()
            val cards = activity.findViewById<ViewGroup>(R.id.fbl_option_activate)
            awaitMain { texts(cards).contains(card) }
            clickView(cards, card)
            awaitMain { activity.supportFragmentManager.fragments.any { it is InfoBottomSheetFragment && it.view != null } }
            val sheet = activity.supportFragmentManager.fragments.first { it is InfoBottomSheetFragment }
            sheet.requireView().findViewById<Button>(R.id.btn_bottom_info).performClick()
            awaitMain { activity.supportFragmentManager.fragments.none { it is InfoBottomSheetFragment } }
        }
        tapCardAndButton("Летний режим")
        tapCardAndButton("Блокировка")
        // The summer card's button asked for chat, then the simple blocking's for top-up, in the
        // order tapped.
        assertEquals(listOf("chat", "top-up"), controller.get().handOffs)

        // A voluntary blocking instead of one for the balance
        blocking.put("typeId", Blocking.USER_BLOCK).put("to", "2027-01-10T00:00:00+07:00")
        // A fresh activity starts with an empty handOffs, so only the voluntary blocking's
        // hand-off is recorded.
        controller = launch(account, RecordingAccountActivity::class.java)
        tapCardAndButton("Блокировка")
        assertEquals(listOf("blocking"), controller.get().handOffs)
    }

    @Test
    fun theEmergencyNoticeIsShownAndTheCustomerAsksToBeToldWhenItIsOver() {
        val company = backend.company
        val activity = launch(signIn(company)).get()
        awaitMain { activity.shown() is StatementsFragment }
        // The company first lands on its statements; going back reaches the balance, where the
        // notice card appears.
        activity.onBackPressed()
        awaitMain { activity.findViewById<View?>(R.id.cv_balance_notification)?.visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.cv_balance_notification).performClick()
        awaitMain { (activity.shown() as? NotificationDetailsFragment)?.view != null }
        // The details screen shows the description taken from the backend's emergency node.
        assertTrue(texts(activity.shown()!!.requireView()).contains(company.obj("emergency")["description"].asText()))

        activity.findViewById<Button>(R.id.btn_notification_notify).performClick()
        // path returns a missing node while notify is absent, and that reads as false, so the wait
        // ends only once the backend has stored the request.
        awaitMain { company.obj("emergency").path("notify").asBoolean() }
    }

    @Test
    fun accountsAreSwitchedSignedOutAndTheAppIsRated() {
        // The AccountManager is taken from Koin, so the test checks the same accounts the app
        // works with.
        val accountManager = get<AccountManager>()
        val individual = signIn(backend.individual)
        val company = signIn(backend.company)
        val activity = launch(individual).get()

        // The rate item opens an AlertDialog; the rating bar is searched for in the dialog's
        // window.
        shadowOf(activity).clickMenuItem(R.id.menu_rate)
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        findRatingBar(rate.window!!.decorView)!!.rating = 4f
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // path gives an empty node when nothing has been rated yet, so the wait ends only when
        // exactly one rating of 4 is stored.
        awaitMain { backend.individual.state.path("ratings").map { it.asInt() } == listOf(4) }

        shadowOf(activity).clickMenuItem(R.id.menu_accounts)
        val accounts = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Finds the row whose adapter item is the company's login; first() throws if that account
        // is not listed.
        val position = (0 until accounts.adapter.count).first { accounts.adapter.getItem(it) == backend.company.login }
        // The item click needs a view for the row, so the adapter builds one for that position.
        accounts.performItemClick(accounts.adapter.getView(position, null, accounts), position, position.toLong())
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val companyScreen = shadowOf(activity).nextStartedActivity
        assertEquals(company, companyScreen.getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))
        // Switching also makes the company the selected account in the AccountManager.
        assertEquals(company, AccountHelper.getSelectedAccount(accountManager))

        // The company's screen is started from the recorded intent so that it can be signed out
        // from there.
        val companyActivity = Robolectric.buildActivity(AccountActivity::class.java, companyScreen).setup().get()
        shadowOf(companyActivity).clickMenuItem(R.id.menu_sign_out)
        awaitMain { shadowOf(companyActivity).peekNextStartedActivity() != null }
        // Only the company account is removed, and the next screen carries the individual that
        // remains.
        assertEquals(listOf(individual), AccountHelper.getAccounts(accountManager).toList())
        assertEquals(individual, shadowOf(companyActivity).nextStartedActivity.getParcelableExtra<Account>(AccountActivity.EXTRA_ACCOUNT))
    }

    /**
     * Depth-first search for the first RatingBar; null if the tree has none.
     */
    private fun findRatingBar(view: View): RatingBar? = view as? RatingBar
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findRatingBar(group.getChildAt(it)) } }

    @Test
    fun theBalanceScreensDataIsReportedReadyOnceLoaded() {
        val activity = launch(signIn(backend.individual)).get()
        awaitMain { activity.findViewById<TextView>(R.id.balance).text.isNotEmpty() }
        val status = get<AccountViewModel>().getBalanceFragmentData()
        // The empty observer keeps the LiveData active, so its value can be updated.
        status.observeForever {}
        awaitMain { status.value == Resource.Status.SUCCESS }
    }
}
