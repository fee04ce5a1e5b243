/*
 * Runs sign-in and SMS password recovery on one screen by switching which view groups are visible.
 * Sign-in goes through the view model's loginResult. On SUCCESS the account is added to
 * AccountManager and marked selected, push registration is told, and a result Bundle is kept for
 * finish to deliver. Recovery chains three repository calls: sendCode stores a recovery token,
 * checkCode verifies the typed code and gets contract ids, and requestPassword asks for a new
 * password for one contract. Each call's LiveData is observed through onSuccess.
 */
package com.telredor.novosibirsk.ui.auth

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.UserApiNoAuthRepository
import com.telredor.novosibirsk.app.push.PushRegistrationStateHolder
import com.telredor.novosibirsk.auth.AccountAuthenticator
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.ui.BaseActivity
import com.telredor.novosibirsk.ui.viewmodel.AuthenticationViewModel
import com.telredor.novosibirsk.utils.Validators
import com.telredor.novosibirsk.utils.Validators.digitsOnly
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The sign-in form that AccountAuthenticator starts to add an account, to re-enter its password,
 * or when no token can be had (then with the login given under KEY_ACCOUNT_NAME). The account is
 * stored with its tokens and handed back to the AccountAuthenticatorResponse; leaving the form
 * without signing in cancels the request. A forgotten password is recovered here by SMS.
 */
class AuthenticationActivity : BaseActivity(R.layout.activity_authentication) {

    private val accountManager: AccountManager by inject()
    private val userApiNoAuthRepository: UserApiNoAuthRepository by inject()
    private val pushRegistrationStateHolder: PushRegistrationStateHolder by inject()
    private val viewModel: AuthenticationViewModel by viewModel()

    /**
     * This is taken from the intent and cleared in finish, so the response is answered at most
     * once.
     */
    private var response: AccountAuthenticatorResponse? = null
    /**
     * It is set only by a successful login; while it is null, finish reports a cancellation.
     */
    private var result: Bundle? = null
    /**
     * sendCode sets it and both later recovery calls use it; until then they send an empty string.
     */
    private var recoveryToken: String? = null

    /**
     * These getters look the view up on every access instead of caching it.
     */
    private val login get() = findViewById<EditText>(R.id.edit_login)
    private val password get() = findViewById<EditText>(R.id.edit_password)
    private val phone get() = findViewById<EditText>(R.id.edit_phone)
    private val code get() = findViewById<EditText>(R.id.edit_code)
    private val errorText get() = findViewById<TextView>(R.id.text_error)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The response is null when the activity was not started through the authenticator, and
        // then finish reports nothing. onRequestContinued tells the caller that the request is
        // still in progress.
        response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        response?.onRequestContinued()
        // A given account name fixes the login: the field is filled in and locked, so only the
        // password can be entered.
        intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let {
            login.setText(it)
            login.isEnabled = false
        }

        findViewById<Button>(R.id.button_sign_in).setOnClickListener { signIn() }
        findViewById<Button>(R.id.button_forgot_password).setOnClickListener { showRecovery(true) }
        findViewById<Button>(R.id.button_send_code).setOnClickListener { sendCode() }
        findViewById<Button>(R.id.button_check_code).setOnClickListener { checkCode() }

        // The progress bar is shown only while LOADING. SUCCESS stores the account and closes the
        // form, and ERROR shows a message.
        viewModel.loginResult.observe(this) {
            showProgress(it.status == Resource.Status.LOADING)
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    // A SUCCESS must carry data with both tokens; the non-null assertions here and
                    // in the next call throw otherwise.
                    val (tokens, account) = it.data!!
                    val credentials = viewModel.credentials!!
                    // The account is added with its login, password, both tokens, name and company
                    // flag, then marked as the selected account.
                    AccountHelper.markAsSelected(accountManager, AccountHelper.addAccountExplicitly(accountManager,
                        credentials.login, credentials.password, tokens.accessToken!!, tokens.refreshToken!!, account.name, account.isCompany))
                    pushRegistrationStateHolder.onSignIn()
                    // The result is set before finish, so finish hands it to the response instead
                    // of cancelling.
                    result = AccountAuthenticator.buildResultBundle(credentials.login, tokens)
                    setResult(RESULT_OK)
                    finish()
                }
                // A refused login shows the server's description.
                Resource.Status.ERROR -> showError(
                    if (it.error is AuthenticatorException) it.message else getString(R.string.splash__connecting_error)
                )
                else -> {}
            }
        }
    }

    /** The password must match Validators.passwordRegexp; nothing is sent until both fields pass. */
    private fun signIn() {
        // The login is trimmed, but the password is taken exactly as typed, spaces included.
        val loginText = login.text.toString().trim()
        val passwordText = password.text.toString()
        // Both errors are set before the check, so both fields show their problem at the same
        // time.
        login.error = if (loginText.isEmpty()) getString(R.string.auth__login_empty) else null
        password.error = if (Validators.isValid(passwordText, Validators.passwordRegexp)) null else getString(R.string.auth__password_invalid)
        if (login.error == null && password.error == null) {
            viewModel.login(loginText, passwordText)
        }
    }

    /**
     * Switching either way hides the code group and the error, so every recovery starts again at
     * the phone step.
     */
    private fun showRecovery(recovery: Boolean) {
        findViewById<View>(R.id.group_sign_in).isVisible = !recovery
        findViewById<View>(R.id.group_recovery).isVisible = recovery
        findViewById<View>(R.id.group_code).isVisible = false
        errorText.isVisible = false
    }

    /** The phone is typed in any form; its digits must make a mobile number. */
    private fun sendCode() {
        // Only the digits are kept; for example "(123) 456-78" becomes "12345678" before it is
        // validated.
        val number = phone.text.toString().digitsOnly()
        phone.error = if (Validators.isPhoneValid(number)) null else getString(R.string.auth__phone_invalid)
        if (phone.error == null) {
            // Each tap starts a new request with its own observer. The code field appears only
            // after the server confirms the SMS, and a null reply leaves the token null.
            userApiNoAuthRepository.requestVerificationCodeFor(number).onSuccess(R.string.auth__code_not_sent) {
                recoveryToken = it?.token
                findViewById<View>(R.id.group_code).isVisible = true
            }
        }
    }

    /** With several contracts on the phone the customer picks the one whose password is renewed. */
    private fun checkCode() {
        // A missing recovery token is sent as an empty string.
        userApiNoAuthRepository.verifyCode(recoveryToken.orEmpty(), code.text.toString()).onSuccess(R.string.auth__code_wrong) {
            val contracts = it?.contractIds.orEmpty()
            // For ids [101, 202] a two-item dialog appears and the tapped index picks the
            // contract. A single id is used directly, and no ids at all send a null contract id.
            if (contracts.size > 1) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.auth__choose_contract)
                    .setItems(contracts.map { id -> id.toString() }.toTypedArray()) { _, which -> requestPassword(contracts[which]) }
                    .show()
            } else {
                requestPassword(contracts.firstOrNull())
            }
        }
    }

    /** The new password comes by SMS; the form is shown again with the contract as the login. */
    private fun requestPassword(contractId: Long?) {
        userApiNoAuthRepository.requestPassword(recoveryToken.orEmpty(), contractId).onSuccess(R.string.auth__password_not_sent) {
            showRecovery(false)
            // A login locked to a given account name stays as it is; otherwise the contract id
            // becomes the login.
            if (login.isEnabled && contractId != null) {
                login.setText(contractId.toString())
            }
            // The old password is cleared so that the one received by SMS is typed in fresh.
            password.text = null
            Toast.makeText(this, R.string.auth__password_sent, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The recovery calls share this handler: it shows progress while loading, runs the action on
     * success and shows the given message on error. The observer is tied to this activity's
     * lifecycle.
     */
    private fun <T> LiveData<Resource<T>>.onSuccess(errorMessage: Int, action: (T?) -> Unit) {
        observe(this@AuthenticationActivity) {
            showProgress(it.status == Resource.Status.LOADING)
            when (it.status) {
                Resource.Status.SUCCESS -> action(it.data)
                Resource.Status.ERROR -> showError(getString(errorMessage))
                else -> {}
            }
        }
    }

    /**
     * Starting a load hides the previous error, but finishing one leaves the error text as it is.
     */
    private fun showProgress(loading: Boolean) {
        findViewById<ProgressBar>(R.id.progress).isVisible = loading
        if (loading) {
            errorText.isVisible = false
        }
    }

    private fun showError(message: String?) {
        errorText.text = message
        errorText.isVisible = true
    }

    /**
     * Back inside recovery returns to the sign-in form instead of closing the activity.
     */
    override fun onBackPressed() {
        if (findViewById<View>(R.id.group_recovery).isVisible) {
            showRecovery(false)
        } else {
            super.onBackPressed()
        }
    }

    /** Reports the account signed in, or else that the sign-in was cancelled. */
    override fun finish() {
        response?.let { response ->
            result?.let { response.onResult(it) } ?: response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
        }
        // The response is cleared so that a second call to finish reports nothing.
        response = null
        super.finish()
    }
}
