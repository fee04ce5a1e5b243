/*
 * Hosts the signed-in customer's fragments in one container and wires each fragment, as it
 * attaches, to the listener object that acts for it. onCreate first reads the account and makes
 * the listeners, then registers the attach hook before restoring, then marks the account as
 * selected. On a fresh start it also shows the balance and hands on the deeplink and the push
 * click. The statements LiveData drives the statements menu item through invalidateOptionsMenu.
 * Switching accounts, adding one or signing out all end in openAccount, which restarts this
 * activity in a cleared task for the chosen account.
 */
package com.telredor.novosibirsk.ui.account

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.Toast
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.repository.StatementsRepository
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.ui.BaseActivity
import com.telredor.novosibirsk.ui.account.fragments.BalanceFragment
import com.telredor.novosibirsk.ui.account.fragments.InfoBottomSheetFragment
import com.telredor.novosibirsk.ui.account.fragments.PrepaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithCardWebViewFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithGooglePayFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithGooglePayWebViewFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithNewCardFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithSavedCardFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PaymentMethodsFragment
import com.telredor.novosibirsk.ui.account.fragments.account.autopayment.AutoPaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.listener.AutoPaymentFragmentInteractionListener
import com.telredor.novosibirsk.ui.account.fragments.help.AutoTherapySelectPatientFragment
import com.telredor.novosibirsk.ui.account.fragments.help.HelpFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueDetailsFragment
import com.telredor.novosibirsk.ui.account.fragments.help.issue.IssueListFragment
import com.telredor.novosibirsk.ui.account.fragments.account.blockaccount.BlockAccountFragment
import com.telredor.novosibirsk.ui.account.fragments.listener.AccountChangeListener
import com.telredor.novosibirsk.ui.account.fragments.listener.AutoTherapySelectPatientFragmentInteractionListener
import com.telredor.novosibirsk.ui.account.fragments.listener.BalanceFragmentInteractionListener
import com.telredor.novosibirsk.ui.account.fragments.listener.HelpFragmentInteractionListener
import com.telredor.novosibirsk.ui.account.fragments.listener.PaymentFragmentInteractionListener
import com.telredor.novosibirsk.ui.account.fragments.listener.SubscriptionFragmentInteractionListener
import com.telredor.novosibirsk.ui.account.fragments.statements.StatementsFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionFragment
import com.telredor.novosibirsk.ui.account.fragments.subscription.SubscriptionGroupFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.CatalogFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.CatalogPageFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.CatalogPageVideoFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.PagerCatalogFragment
import com.telredor.novosibirsk.ui.account.fragments.catalog.TariffFragment
import com.telredor.novosibirsk.ui.account.fragments.listener.CatalogFragmentInteractionListener
import com.telredor.novosibirsk.ui.chat.ChatFragment
import com.telredor.novosibirsk.ui.notifications.Notificator
import com.telredor.novosibirsk.ui.utils.Deeplink
import com.telredor.novosibirsk.utils.Format
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import java.io.IOException

/**
 * The signed-in customer's screens. Started with the account under EXTRA_ACCOUNT and, from a
 * slide's or a push's action, a deeplink under DEEPLINK.
 */
open class AccountActivity : BaseActivity(R.layout.activity_account), InfoBottomSheetFragment.OnFragmentInteractionListener {

    companion object {
        /**
         * Intent key of the Account to show; onCreate throws IllegalArgumentException without it,
         * so every start must put it.
         */
        const val EXTRA_ACCOUNT = "EXTRA_ACCOUNT"
        /**
         * Intent key of a Serializable Deeplink, handed to the view model once per fresh start.
         */
        const val DEEPLINK = "DEEPLINK"
    }

    /**
     * Koin's inject is lazy, so these three resolve on first use, inside onCreate or later.
     */
    private val viewModel: AccountViewModel by inject()
    private val accountManager: AccountManager by inject()
    private val statementsRepository: StatementsRepository by inject()
    /**
     * One instance for the activity's whole life, registered in onCreate and removed in onDestroy.
     */
    private val accountChangeListener = AccountChangeListener()
    /**
     * Holds this activity's own requests (important statement, account switch, rating); it is
     * cleared in onDestroy, so no result reaches a destroyed activity.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set first thing in onCreate from EXTRA_ACCOUNT; the balance listener and the account menu
     * actions rely on it.
     */
    private lateinit var account: Account
    /**
     * Made in onCreate because it needs the account; the other lateinit listeners are made there
     * too, all before super.onCreate so that restored fragments find them.
     */
    private lateinit var balanceListener: BalanceFragmentInteractionListener
    private lateinit var paymentListener: PaymentFragmentInteractionListener
    /** Made at the screen's first showing, by then this activity is the one in front. */
    private val autoPaymentListener by lazy { AutoPaymentFragmentInteractionListener() }
    private lateinit var helpListener: HelpFragmentInteractionListener
    /**
     * Takes no constructor arguments, so it can be made with the activity itself.
     */
    private val autoTherapyListener = AutoTherapySelectPatientFragmentInteractionListener()
    private lateinit var subscriptionListener: SubscriptionFragmentInteractionListener
    private lateinit var catalogListener: CatalogFragmentInteractionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        // getParcelableExtra gives null when the extra is missing, and then the start fails at
        // once rather than showing a screen without an account.
        account = intent.getParcelableExtra(EXTRA_ACCOUNT) ?: throw IllegalArgumentException("EXTRA_ACCOUNT must be provided")
        balanceListener = BalanceFragmentInteractionListener(this, account)
        paymentListener = PaymentFragmentInteractionListener(this)
        helpListener = HelpFragmentInteractionListener(this)
        subscriptionListener = SubscriptionFragmentInteractionListener(this)
        catalogListener = CatalogFragmentInteractionListener(this)
        // Before super.onCreate, which attaches the fragments of a restored state
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is BalanceFragment -> fragment.setOnInteractionListener(balanceListener)
                is InfoBottomSheetFragment -> fragment.setOnInteractionListener(this)
                is PaymentMethodsFragment -> fragment.setOnInteractionListener(paymentListener)
                is PayWithNewCardFragment -> fragment.setOnInteractionListener(paymentListener)
                is PayWithSavedCardFragment -> fragment.setOnInteractionListener(paymentListener)
                is PayWithCardWebViewFragment -> fragment.setOnFragmentInteractionListener(paymentListener)
                is PayWithGooglePayFragment -> fragment.setOnFragmentInteractionListener(paymentListener)
                is PayWithGooglePayWebViewFragment -> fragment.setOnFragmentInteractionListener(paymentListener)
                is PrepaymentFragment -> fragment.setOnInteractionListener(paymentListener)
                is AutoPaymentFragment -> fragment.setOnInteractionListener(autoPaymentListener)
                is AutoTherapySelectPatientFragment -> fragment.setOnFragmentInteractionListener(autoTherapyListener)
                is HelpFragment -> fragment.setOnFragmentInteractionListener(helpListener)
                is IssueListFragment -> fragment.setOnFragmentInteractionListener(helpListener)
                is IssueDetailsFragment -> fragment.setOnFragmentInteractionListener(helpListener)
                is SubscriptionGroupFragment -> fragment.setOnInteractionListener(subscriptionListener)
                is SubscriptionFragment -> fragment.setOnInteractionListener(subscriptionListener)
                is CatalogFragment -> fragment.setOnInteractionListener(catalogListener)
                is PagerCatalogFragment -> fragment.setContext(this)
                is CatalogPageFragment -> fragment.setOnInteractionListener(catalogListener)
                is CatalogPageVideoFragment -> fragment.setOnInteractionListener(catalogListener)
                is TariffFragment -> fragment.setOnInteractionListener(catalogListener)
            }
        }
        // Restored fragments attach here and pass through the hook above; any fragment type not
        // listed there gets no listener.
        super.onCreate(savedInstanceState)

        // The requests go out with the selected account's token
        if (AccountHelper.getSelectedAccount(accountManager) != account) AccountHelper.markAsSelected(accountManager, account)
        // updateImmediately is false, so only later changes to the device's accounts reach the
        // listener; a null handler runs its callbacks on the main thread.
        accountManager.addOnAccountsUpdatedListener(accountChangeListener, null, false)

        // Up shows whenever a fragment is on the back stack; this listener fires only on changes,
        // so the call after the if block sets it for a restored stack.
        supportFragmentManager.addOnBackStackChangedListener {
            supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)
        }
        // A restored state already has its fragments back, so the balance is added only on a fresh
        // start; otherwise it would be placed over the restored one.
        if (savedInstanceState == null) {
            // Read once: a recreated activity gets the same extra again
            (intent.getSerializableExtra(DEEPLINK) as? Deeplink)?.let { viewModel.setDeeplink(it) }
            // Sends the push's key with the button key, which is null when the intent carries
            // none.
            intent.getStringExtra(Notificator.EXTRA_PUSH_UNIQUE_KEY)?.let { viewModel.sendPushClick(it, intent.getStringExtra(Notificator.EXTRA_PUSH_BUTTON_UNIQUE_KEY)) }
            // replace, not add, so the container holds only this fragment as the base under any
            // back-stack entries; the commit itself runs later.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, BalanceFragment()).commit()
            // Its result arrives asynchronously on the main thread, after the commit above, so a
            // StatementsFragment it opens goes on top of the balance.
            showImportantStatement()
        }
        // Matches Up to the back stack as it stands right now, restored or empty.
        supportActionBar?.setDisplayHomeAsUpEnabled(supportFragmentManager.backStackEntryCount > 0)

        // Each statements update rebuilds the menu, so onPrepareOptionsMenu recounts the unread
        // ones.
        viewModel.getStatements().observe(this) { invalidateOptionsMenu() }
        // Starts the load whose result the observer above receives.
        viewModel.updateStatements()
    }

    override fun onStart() {
        super.onStart()
        // Runs after the activity's own onStart on every start, including returns from other
        // activities.
        balanceListener.onStart()
    }

    override fun onDestroy() {
        // Removes the same instance passed in onCreate, which is why it is kept as a field.
        accountManager.removeOnAccountsUpdatedListener(accountChangeListener)
        // clear disposes what is pending; for example, a late sendRate result then never shows a
        // Toast on a destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Always the same menu; onPrepareOptionsMenu adjusts it for the fragment on top.
        menuInflater.inflate(R.menu.menu_account, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Unread count: 0 while the statements have not loaded or carry no data; three statements
        // with one read give 2.
        val unread = viewModel.getStatements().value?.data?.count { !it.isRead } ?: 0
        // Given the fragment in the container, which is null before the first commit, and the
        // statements item; a tap opens the statements.
        StatementsMenuItemComponent(supportFragmentManager.findFragmentById(R.id.fragment_container), menu.findItem(R.id.menu_statements))
            .onPrepare(unread) { showStatements() }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up behaves like Back: it pops one fragment off the back stack, or leaves the
            // activity when at its base.
            android.R.id.home -> onBackPressed()
            R.id.menu_statements -> showStatements()
            R.id.menu_accounts -> showAccounts()
            // false: an account still exists, so giving up the sign-in keeps this screen open.
            R.id.menu_add_account -> addAccount(false)
            R.id.menu_sign_out -> signOut()
            R.id.menu_rate -> showRate()
            // Menu screens open through the balance listener, the same way as the bottom sheet's.
            R.id.menu_autopayment -> balanceListener.showFragmentInContainer(AutoPaymentFragment())
            R.id.menu_help -> balanceListener.showFragmentInContainer(AutoTherapySelectPatientFragment())
            R.id.menu_catalog -> catalogListener.showCatalog()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item consumes the event; any other item goes to the superclass.
        return true
    }

    /**
     * An unread important statement (the one the splash screen found) opens the statements.
     */
    private fun showImportantStatement() {
        // Reads the statements through getStatements rather than updateStatements, so no second
        // request follows the splash screen's refresh; a failure is ignored and the balance stays
        // in front.
        statementsRepository.getStatements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ statements ->
                if (statements.any { it.important && !it.isRead && Format.isNotStale(Format.toZonedDateTime(it.date)) }) showStatements()
            }, {})
            .addTo(compositeDisposable)
    }

    private fun showStatements() {
        // Keeps a second StatementsFragment off the stack when the menu item or an important
        // statement asks while one is already in front.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is StatementsFragment) {
            balanceListener.showFragmentInContainer(StatementsFragment())
        }
    }

    /**
     * The stored accounts by customer name (the contract number where none is stored); the
     * chosen one opens.
     */
    private fun showAccounts() {
        // The accounts are listed in AccountManager's order, with the current one preselected by
        // its index; an index of -1, when it is not among them, checks nothing.
        val accounts = AccountHelper.getAccounts(accountManager)
        // A blank stored name counts as none, so a stored "  " still shows the account's own name.
        val names = accounts.map { AccountHelper.getCustomerName(accountManager, it)?.takeIf(String::isNotBlank) ?: it.name }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.menu__accounts)
            .setSingleChoiceItems(names.toTypedArray(), accounts.indexOf(account)) { dialog, which ->
                dialog.dismiss()
                // Picking the current account only closes the dialog.
                if (accounts[which] != account) openAccount(accounts[which])
            }
            .show()
    }

    /**
     * The sign-in flow adds an account, which then opens. When signing out left no account,
     * giving up the sign-in closes the app.
     */
    private fun addAccount(noAccountLeft: Boolean) {
        // The callback receives the future; reading it throws when the sign-in was cancelled or
        // failed.
        AccountHelper.addAccount(accountManager, this) { future: AccountManagerFuture<Bundle> ->
            try {
                openAccount(AccountHelper.createAccountFromAccountManagerFuture(future))
            } catch (e: OperationCanceledException) {
                // While another account remains, a cancelled or failed sign-in just returns to
                // this screen.
                if (noAccountLeft) finish()
            } catch (e: AuthenticatorException) {
                if (noAccountLeft) finish()
            } catch (e: IOException) {
                if (noAccountLeft) finish()
            }
        }
    }

    /**
     * Removes this account from the device and goes on with another one, or with the sign-in.
     */
    private fun signOut() {
        AccountHelper.removeAccount(accountManager, account)
        // The first remaining account, in AccountManager's order, takes over.
        val next = AccountHelper.getAccounts(accountManager).firstOrNull()
        // true: with no account left, giving up the sign-in finishes the activity.
        if (next != null) openAccount(next) else addAccount(true)
    }

    /**
     * Selects the account and shows its screens in place of these. The statements cached so far
     * are the previous customer's, so they are fetched for it first.
     */
    private fun openAccount(next: Account) {
        // Marked before anything else, so the statements fetched below and the new activity's
        // requests use this account's token.
        AccountHelper.markAsSelected(accountManager, next)
        // NEW_TASK with CLEAR_TASK ends every activity in the task and starts fresh, and finish
        // closes this instance as well.
        val start = {
            startActivity(Intent(this, AccountActivity::class.java)
                .putExtra(EXTRA_ACCOUNT, next)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        // Success and failure both start the account, so the switch never waits on the statements;
        // after a failure the cache simply holds what it held before.
        statementsRepository.updateStatements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ start() }, { start() })
            .addTo(compositeDisposable)
    }

    private fun showRate() {
        val ratingBar = RatingBar(this).apply {
            // Whole stars only: the rating is a whole number from 0 to 5, so four stars give 4.0f,
            // and toInt keeps 4.
            numStars = 5
            stepSize = 1f
        }
        // A FrameLayout with WRAP_CONTENT and CENTER keeps the bar at its natural width and
        // centred in the dialog.
        val frame = FrameLayout(this).apply {
            addView(ratingBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.rate__title)
            .setView(frame)
            .setPositiveButton(R.string.rate__send) { _, _ -> sendRate(ratingBar.rating.toInt()) }
            .setNegativeButton(R.string.rate__later, null)
            .show()
    }

    private fun sendRate(rate: Int) {
        // The view model supplies the request; its result comes back on the main thread, where the
        // Toast is shown.
        viewModel.sendRate(rate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val text = if (response.isSuccessful) R.string.rate__thanks else R.string.account__error
                // A response that is not successful shows the same error as a failed request.
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
            }, {
                Toast.makeText(this, R.string.account__error, Toast.LENGTH_SHORT).show()
            })
            .addTo(compositeDisposable)
    }

    /** Google Pay's sheet answers here (PaymentFragmentInteractionListener.GOOGLE_PAY_REQUEST). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super first, so fragments get their own results; the payment listener then checks the
        // request code itself.
        super.onActivityResult(requestCode, resultCode, data)
        // Gets every result, whatever its request code.
        paymentListener.onActivityResult(requestCode, resultCode, data)
    }

    /** Top-up: the payment-method list. */
    override fun onSelectPaymentMethod() = paymentListener.onSelectPaymentMethod()

    /** Voluntary blocking: its screen. */
    override fun onBlockAccount() {
        // Shown in the container through the balance listener, like the menu's screens.
        balanceListener.showFragmentInContainer(BlockAccountFragment())
    }

    /** The chat with support. */
    override fun onChatWithSupport() {
        // Opened the same way, on top of whatever the container holds.
        balanceListener.showFragmentInContainer(ChatFragment())
    }
}
