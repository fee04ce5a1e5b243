// Stand-in for the device's account service (test scope): AccountManager reaches the app's registered authenticator.
package com.telredor.novosibirsk

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.accounts.OperationCanceledException
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager
import org.xmlpull.v1.XmlPullParser

/**
 * What the system's account service does for addAccount, updateCredentials and getAuthToken (set in
 * robolectric.properties for every test): it binds the service that the manifest registers for the
 * account type (its authenticator XML), calls the authenticator, starts an intent that it returns on
 * the caller's activity, and completes the future when the authenticator or the activity it started
 * answers. Accounts, passwords, tokens and user data stay in Robolectric's ShadowAccountManager.
 */
@Implements(AccountManager::class)
class DeviceAccountService : ShadowAccountManager() {

    /**
     * binder wraps the service's onBind result. customTokens comes from the authenticator XML and
     * decides whether getAuthToken may answer from a stored token.
     */
    private class Authenticator(val binder: IAccountAuthenticator, val customTokens: Boolean)

    /** The registered authenticators by account type. */
    private val authenticators: Map<String, Authenticator> by lazy {
        /**
         * Lazy, so the application is queried on the first account call rather than when the
         * shadow is made.
         */
        val app = RuntimeEnvironment.getApplication()
        // The system's service holds the permission that the authenticator checks on each call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        /**
         * Limited to the app's own package, so only its services are found.
         */
        val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        /**
         * Keyed by accountType. If two services declare one type, associate keeps the last.
         */
        app.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA).associate {
            val xml = it.serviceInfo.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
            // Skips to the first start tag, the root element whose attributes are read below.
            while (xml.next() != XmlPullParser.START_TAG) continue
            // The service is only constructed, never created, so onCreate does not run before
            // onBind.
            val service = Robolectric.buildService(Class.forName(it.serviceInfo.name).asSubclass(Service::class.java), intent).get()
            xml.getAttributeValue(ANDROID, "accountType") to Authenticator(
                IAccountAuthenticator.Stub.asInterface(service.onBind(intent)),
                xml.getAttributeBooleanValue(ANDROID, "customTokens", false)
            )
        }
    }

    @Implementation
    override fun addAccount(accountType: String, authTokenType: String?, requiredFeatures: Array<String>?, addAccountOptions: Bundle?,
                            activity: Activity?, callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
        Session(activity, callback, handler).start(accountType) {
            // Null options become an empty Bundle, so the authenticator always gets one.
            addAccount(it, accountType, authTokenType, requiredFeatures, addAccountOptions ?: Bundle())
        }

    @Implementation
    protected fun updateCredentials(account: Account, authTokenType: String?, options: Bundle?,
                                    activity: Activity?, callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
        Session(activity, callback, handler).start(account.type) {
            updateCredentials(it, account, authTokenType, options ?: Bundle())
        }

    /** Without customTokens the system answers from the token it holds. One call at a time, as the system's locks make it. */
    @Implementation
    @Synchronized
    override fun getAuthToken(account: Account, authTokenType: String, options: Bundle?, notifyAuthFailure: Boolean,
                              callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> {
        // There is no activity, so any intent the authenticator returns is not started but becomes
        // the result, under KEY_INTENT.
        val session = Session(null, callback, handler)
        val token = peekAuthToken(account, authTokenType)
        // Example: a stored token with customTokens false is returned at once. With no stored
        // token, with customTokens true, or with no authenticator for the type, the authenticator
        // is called; the last case ends in a bind failure.
        return if (token != null && authenticators[account.type]?.customTokens == false) {
            // The bundle holds no intent, so onResult finishes the session before it is returned.
            session.apply { onResult(Bundle().apply { putString(AccountManager.KEY_AUTHTOKEN, token) }) }
        } else {
            session.start(account.type) { getAuthToken(it, account, authTokenType, options ?: Bundle()) }
        }
    }

    /**
     * Gives null when the result holds an intent instead of a token. Errors are thrown from
     * getResult.
     */
    @Implementation
    override fun blockingGetAuthToken(account: Account, authTokenType: String, notifyAuthFailure: Boolean): String? =
        getAuthToken(account, authTokenType, null, notifyAuthFailure, null, null).result.getString(AccountManager.KEY_AUTHTOKEN)

    /** One request to an authenticator; it answers here, and the future and the callback get the answer. */
    private inner class Session(private val activity: Activity?, private val callback: AccountManagerCallback<Bundle>?, handler: Handler?) :
        IAccountAuthenticatorResponse.Stub(), AccountManagerFuture<Bundle> {

        // Callbacks are posted, so with the main-looper default they run only when that looper is
        // pumped.
        private val handler = handler ?: Handler(Looper.getMainLooper())
        private val done = CountDownLatch(1)
        private var result: Bundle? = null
        private var error: Exception? = null

        fun start(accountType: String, call: IAccountAuthenticator.(IAccountAuthenticatorResponse) -> Unit): Session = apply {
            // With no registered authenticator for the type, the session fails at once with an
            // AuthenticatorException carrying "bind failure".
            authenticators[accountType]?.binder?.call(this) ?: onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "bind failure")
        }

        override fun onResult(value: Bundle) {
            val intent = value.getParcelable<Intent>(AccountManager.KEY_INTENT)
            // With an activity, the session stays open until a later answer arrives on this
            // response. Without one, the intent bundle itself is the result.
            if (intent != null && activity != null) activity.startActivity(intent) else finish(value, null)
        }

        override fun onRequestContinued() {}

        // ERROR_CODE_CANCELED becomes OperationCanceledException. Every other code becomes
        // AuthenticatorException with the message.
        override fun onError(code: Int, message: String?) =
            finish(null, if (code == AccountManager.ERROR_CODE_CANCELED) OperationCanceledException(message) else AuthenticatorException(message))

        private fun finish(value: Bundle?, failure: Exception?) {
            // Both fields are written before countDown, and the latch makes them visible to any
            // thread returning from await.
            result = value
            error = failure
            done.countDown()
            // The callback receives this session as its future and runs on the handler after the
            // result is set.
            callback?.let { handler.post { it.run(this) } }
        }

        override fun getResult(): Bundle {
            // A pending call from the main thread throws IllegalStateException, because its answer
            // may need that same looper. A completed session may be read from any thread.
            check(isDone || Looper.myLooper() != Looper.getMainLooper()) { "calling this from your main thread can lead to deadlock" }
            done.await()
            error?.let { throw it }
            return result!!
        }

        // Timeout and unit are not used; it waits as the untimed getResult does.
        override fun getResult(timeout: Long, unit: TimeUnit): Bundle = getResult()
        override fun isDone() = done.count == 0L
        override fun isCancelled() = false
        override fun cancel(mayInterruptIfRunning: Boolean) = false
    }

    private companion object {
        /**
         * The Android resource namespace, needed to read android: attributes from the
         * authenticator XML.
         */
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
