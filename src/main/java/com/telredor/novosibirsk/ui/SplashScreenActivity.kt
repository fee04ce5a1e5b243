/*
 * Decides where the app goes after launch: a version-check result either continues, opens the
 * out-of-service screen or offers an update, and continuing leads to the sign-in form, a
 * credentials update, or the statements check followed by on-boarding or the account screen.
 * onCreate starts loading and registers the statements and on-boarding observers at once, but
 * observes the version check only after a short timer. The chosen account lives in accountToEnter,
 * which onResume recomputes, and goWork carries it on. The statements check needs
 * viewModel.account set first, because both later screens take it from there. firstLaunch carries
 * the fact that the sign-in form just added an account into the single on-boarding request that
 * follows.
 */
package com.telredor.novosibirsk.ui

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.ui.utils.showSnackBar
import com.telredor.novosibirsk.ui.utils.startAccountActivity
import com.telredor.novosibirsk.ui.utils.startOnBoardingActivity
import com.telredor.novosibirsk.ui.utils.startOutOfServiceActivity
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.once
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.IOException
import java.util.concurrent.TimeUnit

class SplashScreenActivity : BaseActivity(R.layout.activity_splash_screen) {

    private val firebaseCrashlytics: FirebaseCrashlytics by inject()
    val accountManager: AccountManager by inject()
    private val viewModel: SplashScreenViewModel by viewModel()

    /**
     * Recomputed on every resume and read later by the version-check result, the update dialog and
     * the crash keys, so it reflects the latest account list when those run.
     */
    private var accountToEnter: Account? = null
    /**
     * Fixed in onCreate and takes precedence over any stored account on every resume.
     */
    private var accountFromIntent: Account? = null
    /**
     * Becomes true only after the sign-in form adds an account; the statements observer passes it
     * to one getOnBoarding call and then resets it, so a retry sends false.
     */
    private var firstLaunch = false

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val accountNameTarget = intent.getStringExtra(EXTRA_TARGET_ACCOUNT_NAME)
        accountFromIntent = if (accountNameTarget != null) {
            // Built from the name alone with this fixed account type; whether such an account
            // exists in the AccountManager is not checked here.
            Account(accountNameTarget, "com.ntk.account3")
        } else {
            null
        }

        viewModel.loadSplashScreenRelatedInfo()
        findViewById<TextView>(R.id.text_version).text = getString(R.string.app_version, "3.2.12")
        // Registered once: on a resume, as after the sign-in form, the results are not handled again.
        // An account passed in the intent skips the splash delay
        Single.timer(if (accountFromIntent != null) 0L else 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                observeVersionCheckInfo()
            }
            .addTo(compositeDisposable)
        // These two observers are registered immediately, unlike the version check, which waits
        // for the timer.
        observeStatements()
        observeOnBoarding()
    }

    override fun onResume() {
        super.onResume()

        // With the extra set, that account wins; otherwise the helper's selected or last account
        // is used, and a null result later makes goWork open the sign-in form.
        accountToEnter = accountFromIntent ?: AccountHelper.getSelectedOrLastAccount(accountManager)
        setLogo(accountToEnter)
    }

    private fun setLogo(account: Account?) {
        // A null account, or one that is not a company, gets the individual logo.
        val isLegalByContract = account?.let { AccountHelper.isCompany(accountManager, it) } ?: false
        val logo = if (isLegalByContract) {
            R.drawable.ic_splash_logo_legal
        } else {
            R.drawable.ic_splash_logo_individual
        }
        findViewById<ImageView>(R.id.logoImage).setImageDrawable(
            ResourcesCompat.getDrawable(resources, logo, null)
        )
    }

    private fun observeVersionCheckInfo() {
        viewModel.versionCheckInfo.observe(this) {
            // Statuses other than SUCCESS and ERROR, such as loading, are ignored, so nothing
            // happens until a final result arrives.
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // A missing body or a null flag fails the first check; unless notSupported is
                    // true, the update dialog shows.
                    if (it.data?.deprecated == false && it.data.notSupported == false) {
                        // For example, deprecated=false and notSupported=false continues;
                        // deprecated=true with notSupported=false shows the dialog;
                        // notSupported=true opens out-of-service whatever deprecated is.
                        goWork(accountToEnter)
                    } else if (it.data?.notSupported == true) {
                        startOutOfServiceActivity()
                    } else {
                        showVersionUpdateDialog()
                    }
                }
                Resource.Status.ERROR -> {
                    showConnectingError()
                }
                else -> {}
            }
        }
    }

    private fun observeStatements() {
        viewModel.statementsInfo.observe(this) {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // An unread, important and still fresh statement is shown before on-boarding
                    val statement = it.data?.firstOrNull { statement ->
                        statement.important &&
                            Format.isNotStale(Format.toZonedDateTime(statement.date)) &&
                            !statement.isRead
                    }
                    // An empty or null list also gives null here, so on-boarding is requested.
                    if (statement == null) {
                        viewModel.getOnBoarding(firstLaunch)
                        // Reset after the call, because getOnBoarding must still receive the true
                        // value from the sign-in that just finished.
                        firstLaunch = false
                    } else {
                        // A matching statement sends the user straight to the account screen, and
                        // on-boarding is never requested on this path.
                        startAccountActivity(viewModel.account)
                    }
                }
                Resource.Status.ERROR -> {
                    // A failed statements load is treated like having no pending statement, so it
                    // does not block entry.
                    viewModel.getOnBoarding(firstLaunch)
                    firstLaunch = false
                }
                else -> {}
            }
        }
    }

    private fun observeOnBoarding() {
        viewModel.onBoardingData.once(this, {
            // With no on-boarding data, the account screen opens instead.
            if (it.data != null) {
                startOnBoardingActivity(it.data, viewModel.account)
            } else {
                startAccountActivity(viewModel.account)
            }
        })
    }

    private fun goWork(accountToEnter: Account?) {
        when (accountToEnter) {
            null -> {
                addAccount()
            }
            else -> {
                // Without a stored password the credentials flow runs, and its callback passes the
                // resulting account back into goWork, which checks it again.
                if (AccountHelper.getPassword(accountManager, accountToEnter) == null) {
                    AccountHelper.updateCredentials(accountManager, accountToEnter, this) { future ->
                        onUpdateCredentials(future)
                    }
                } else {
                    // Must be set before checkStatements, because both the account and on-boarding
                    // screens are started with viewModel.account.
                    viewModel.account = accountToEnter
                    viewModel.checkStatements()
                }
            }
        }
    }

    private fun onUpdateCredentials(result: AccountManagerFuture<Bundle>) {
        try {
            val account = AccountHelper.createAccountFromAccountManagerFuture(result)
            goWork(account)
        } catch (e: AuthenticatorException) {
            // The crash report is keyed by the account name, or an empty string when there is no
            // account.
            firebaseCrashlytics.setCustomKey("CONTRACT_ID_EXTRA", accountToEnter?.name ?: "")
            firebaseCrashlytics.log("E/splash_screen_activity: update credentials")
            firebaseCrashlytics.recordException(e)
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            // Network failures offer a retry instead of closing the screen.
            showConnectingError()
        } catch (e: OperationCanceledException) {
            // Cancelling the credentials form closes the splash screen.
            finish()
        }
    }

    /**
     * The short URI is tried first; only when no activity handles it is the full URI with the
     * package name opened, and that second attempt is not guarded.
     */
    private fun goUpdate() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.out_of_service__short_uri) + packageName)
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.out_of_service__full_uri) + packageName)
                )
            )
        }
    }

    private fun addAccount() {
        Log.d("mobile-lk", "Show login form")
        AccountHelper.addAccount(accountManager, this) { future ->
            onAuthResult(future)
        }
    }

    private fun onAuthResult(result: AccountManagerFuture<Bundle>) {
        try {
            val account = AccountHelper.createAccountFromAccountManagerFuture(result)
            // Marks the account as newly added, so the next on-boarding request is made with true.
            firstLaunch = true
            viewModel.account = account
            viewModel.checkStatements()
        } catch (e: AuthenticatorException) {
            firebaseCrashlytics.setCustomKey("CONTRACT_ID_EXTRA", accountToEnter?.name ?: "")
            firebaseCrashlytics.log("E/splash_screen_activity: add account")
            firebaseCrashlytics.recordException(e)
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            showConnectingError()
        } catch (e: OperationCanceledException) {
            // Cancelling the sign-in form closes the app's entry screen.
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.v("mobile-lk", "SplashScreenActivity::onPause()")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending splash timer.
        compositeDisposable.clear()
    }

    private fun showConnectingError() {
        val view = findViewById<TextView>(R.id.text_version)
        val text = getString(R.string.splash__connecting_error)
        // The snackbar stays until the user acts; retrying reloads everything, and the new results
        // reach observers that are already registered.
        view.showSnackBar(text, BaseTransientBottomBar.LENGTH_INDEFINITE, getString(R.string.splash__repeat)) {
            viewModel.loadSplashScreenRelatedInfo()
        }
    }

    private fun showVersionUpdateDialog() {
        // Clicking a button also dismisses the dialog, so without this flag the dismiss listener
        // would run goWork a second time after Cancel, or continue after Update.
        var answeredOnDialogQuestion = false

        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.splash__version_old))
            .setMessage(getString(R.string.splash__need_update_version))
            .setPositiveButton(getString(R.string.menu__chat_download)) { _, _ ->
                answeredOnDialogQuestion = true
                goUpdate()
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                answeredOnDialogQuestion = true
                goWork(accountToEnter)
            }
            // Dismissing without an answer continues with the current version
            .setOnDismissListener {
                if (!answeredOnDialogQuestion) {
                    goWork(accountToEnter)
                }
            }
            .show()
    }

    companion object {
        /**
         * Intent extra holding an account name, read once in onCreate.
         */
        const val EXTRA_TARGET_ACCOUNT_NAME: String = "EXTRA_TARGET_ACCOUNT_NAME"
    }
}
