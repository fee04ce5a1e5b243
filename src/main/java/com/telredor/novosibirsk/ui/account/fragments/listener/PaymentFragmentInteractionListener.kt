/*
 * Drives top-up inside the activity: the method list picks a form, a card form opens the card web
 * page, and Google Pay either finishes in its own sheet or needs an extra web check. Every outcome
 * funnels into onPaid or onRefused, which unwind the back stack and show a toast. The fragment
 * that started Google Pay is kept in googlePayCaller, because the sheet's result comes back to the
 * activity, which must pass it on through onActivityResult here. So invokeGooglePayActivity has to
 * run before that result arrives, or the result reaches no one.
 */
package com.telredor.novosibirsk.ui.account.fragments.listener

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.account.CardInfo
import com.telredor.novosibirsk.ui.account.PaymentMethod
import com.telredor.novosibirsk.ui.account.PaymentMethodListAdapter
import com.telredor.novosibirsk.ui.account.fragments.PrepaymentFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithCardWebViewFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithGooglePayFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithGooglePayWebViewFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithNewCardFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PayWithSavedCardFragment
import com.telredor.novosibirsk.ui.account.fragments.account.PaymentMethodsFragment
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

/**
 * Top-up, from the payment-method list through each way to pay to its result: paid, the
 * balance and cards are fetched again and the screens of the payment close; refused, the
 * customer is back at the form.
 */
class PaymentFragmentInteractionListener(owner: FragmentActivity) : BaseInteractionListener(owner),
    PaymentMethodListAdapter.OnClickPaymentMethodListener,
    PayWithNewCardFragment.OnFragmentInteractionListener,
    PayWithSavedCardFragment.OnFragmentInteractionListener,
    PayWithCardWebViewFragment.OnFragmentInteractionListener,
    PayWithGooglePayFragment.OnFragmentInteractionListener,
    PayWithGooglePayWebViewFragment.OnFragmentInteractionListener,
    PrepaymentFragment.OnFragmentInteractionListener {

    companion object {
        /** The request code under which Google Pay's sheet answers the activity. */
        const val GOOGLE_PAY_REQUEST = 2
    }

    /**
     * Set only by invokeGooglePayActivity; until then Google Pay results are dropped, and each
     * later call replaces it.
     */
    private var googlePayCaller: Fragment? = null

    /**
     * Created on first use and reused for every Google Pay request; it is built for the production
     * environment, so the payments are real.
     */
    override val paymentsClient: PaymentsClient by lazy {
        Wallet.getPaymentsClient(owner, Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build())
    }

    /**
     * Opens the list once the caller is done: PrepaymentFragment goes Back right after asking.
     */
    override fun onSelectPaymentMethod() {
        Handler(Looper.getMainLooper()).post { showFragmentInContainer(PaymentMethodsFragment()) }
    }

    override fun onClickPaymentMethod(paymentMethod: PaymentMethod) {
        // Each type gets its own form; the saved-card form needs the card, so a SAVED_CARD method
        // must carry cardInfo.
        showFragmentInContainer(when (paymentMethod.type) {
            PaymentMethod.Type.GOOGLE_PAY -> PayWithGooglePayFragment()
            PaymentMethod.Type.SAVED_CARD -> PayWithSavedCardFragment.newInstance(paymentMethod.cardInfo!!)
            PaymentMethod.Type.NEW_CARD -> PayWithNewCardFragment()
        })
    }

    override fun onPayWithNewCard(sum: Double, email: String, saveCard: Boolean) {
        // New and saved cards share one web page: a new card passes saveCard and no card, a saved
        // card the reverse.
        showFragmentInContainer(PayWithCardWebViewFragment.newInstance(sum, email, saveCard, null))
    }

    override fun onPayWithSavedCard(sum: Double, email: String, cardInfo: CardInfo) {
        showFragmentInContainer(PayWithCardWebViewFragment.newInstance(sum, email, null, cardInfo))
    }

    override fun onCardPaymentSucceed() = onPaid()

    /**
     * The card web page is on the stack, so a failure pops it and the form shows again.
     */
    override fun onCardPaymentFailed() = onRefused(true)

    override fun invokeGooglePayActivity(request: PaymentDataRequest, callerFragment: Fragment) {
        googlePayCaller = callerFragment
        // The Wallet task's result, or the sheet it has to open, comes back to the activity under
        // GOOGLE_PAY_REQUEST.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), owner, GOOGLE_PAY_REQUEST)
    }

    /**
     * The activity hands its results on: Google Pay's goes to the fragment that opened the sheet.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored here; with no caller recorded, the result is lost.
        if (requestCode == GOOGLE_PAY_REQUEST) googlePayCaller?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPayWithGooglePaySuccess() = onPaid()

    /**
     * false: the sheet puts no page of ours on the stack, so nothing is popped.
     */
    override fun onPayWithGooglePayError() = onRefused(false)

    override fun onPayWithGooglePayAcs(gatewayUrl: String?) {
        // Without a gateway URL the extra check is skipped and nothing happens.
        gatewayUrl?.let { showFragmentInContainer(PayWithGooglePayWebViewFragment.newInstance(it)) }
    }

    override fun onPayWithGooglePayAcsSuccess() = onPaid()

    /**
     * The check page is on the stack, so it is popped.
     */
    override fun onPayWithGooglePayAcsError() = onRefused(true)

    /**
     * Back to where the payment began: before the method list, or before the payment page alone
     * (a card added for autopayment).
     */
    private fun onPaid() {
        val methods = PaymentMethodsFragment::class.java.simpleName
        // The method list is found by its back-stack name, the class's simple name, so this relies
        // on the list having been added under that name.
        if ((0 until supportFragmentManager.backStackEntryCount).any { supportFragmentManager.getBackStackEntryAt(it).name == methods }) {
            // Inclusive: the list and everything above it, the form and the web page, go in one
            // step.
            supportFragmentManager.popBackStack(methods, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            // No list on the stack: only the top entry, the payment page, is removed.
            supportFragmentManager.popBackStack()
        }
        // Both are fetched again so the balance and the saved cards reflect the payment.
        viewModel.updateBalance()
        viewModel.updateCardList()
        Toast.makeText(owner, R.string.payment__paid, Toast.LENGTH_LONG).show()
    }

    /** Refused: back from the payment page to the form (which also stays for Google Pay). */
    private fun onRefused(leavePage: Boolean) {
        // false only for Google Pay's own sheet; in every other case the web page is on top and is
        // popped.
        if (leavePage) supportFragmentManager.popBackStack()
        Toast.makeText(owner, R.string.payment__refused, Toast.LENGTH_LONG).show()
    }
}
