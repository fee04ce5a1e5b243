/*
 * Shows a card payment page in a WebView and reports whether the payment failed or succeeded. The
 * fragment reads the amount, email, save-card flag and an optional saved card from its arguments,
 * asks the account view model for a payment form URL, and loads that URL. The inner WebView client
 * checks each navigation for the fail or return markers and calls the listener the host
 * registered. The request's subscription is cleared with the view and disposed with the fragment.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.CardInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.inject

class PayWithCardWebViewFragment : BaseFragment(R.layout.fragment_pay_with_card) {
    var sum: Double = 0.0
    lateinit var email: String
    /**
     * This stays null only when there are no arguments, because Bundle.getBoolean returns false
     * for a missing key.
     */
    private var saveCard: Boolean? = null
    private var cardInfo: CardInfo? = null
    private val viewModel: AccountViewModel by inject()
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private lateinit var listener: OnFragmentInteractionListener

    override fun provideActionBarTitle(): String = getString(R.string.pay_with_card__title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sum = it.getDouble(SUM)
            // A missing email becomes an empty string, so the lateinit field is set whenever
            // arguments exist.
            email = it.getString(EMAIL).orEmpty()
            saveCard = it.getBoolean(SAVE_CARD)
            it.getParcelable<CardInfo?>(CARD_INFO)?.let { cardInfo = it }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WebView>(R.id.web_view_card).webViewClient =
            MyWebViewClient()
        // The initial scale works with the wide view port set below to decide how the gateway page
        // is first laid out.
        requireView().findViewById<WebView>(R.id.web_view_card).setInitialScale(1)
        requireView().findViewById<WebView>(R.id.web_view_card).settings.apply {
            setSupportZoom(true)
            loadsImagesAutomatically = true
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            // With no cache, each form is loaded from the network rather than from an earlier
            // copy.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        // The request's result is moved to the main thread because both callbacks change views.
        // doOnSubscribe runs on the subscribing thread, here the main thread.
        viewModel
            .getPaymentUrl(
                sum,
                email,
                getString(R.string.pay_with_card__return_url),
                getString(R.string.pay_with_card__fail_url),
                saveCard,
                cardInfo?.id
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { requireView().findViewById<ConstraintLayout>(R.id.progress_layer).visibility = View.VISIBLE }
            .subscribe({
                requireView().findViewById<ConstraintLayout>(R.id.progress_layer).visibility = View.GONE
                val formUrl = it.formUrl
                // A response without a form URL is reported as a failure, the same way as a
                // request error.
                if(formUrl == null) {
                    listener.onCardPaymentFailed()
                } else {
                    requireView().findViewById<WebView>(R.id.web_view_card).loadUrl(formUrl)
                }
            }, {
                requireView().findViewById<ConstraintLayout>(R.id.progress_layer).visibility = View.GONE
                Log.e("pay", "error", it)
                // Errors are logged and end in the same failure callback. The progress layer is
                // hidden on both paths.
                listener.onCardPaymentFailed()
            }).addTo(compositeDisposable)
    }


    // Watches for the payment gateway redirecting to the fail or return page
    inner class MyWebViewClient : WebViewClient() {
        /**
         * Without the isAdded guard, getString would throw, since it needs an attached context;
         * returning true then drops the navigation. The fail marker is checked first, so a URL
         * containing both markers counts as a failure. For other URLs the client loads the URL
         * itself and returns true so the WebView does not load it a second time.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if(!isAdded) {
                return true
            }
            if(request.url.toString().contains(getString(R.string.pay_with_card__fail_status))) {
                this@PayWithCardWebViewFragment.view?.findViewById<WebView>(R.id.web_view_card)?.stopLoading()
                listener.onCardPaymentFailed()
                return false
            }

            if(request.url.toString().contains(getString(R.string.pay_with_card__return_status))) {
                this@PayWithCardWebViewFragment.view?.findViewById<WebView>(R.id.web_view_card)?.stopLoading()
                listener.onCardPaymentSucceed()
                return false
            }

            Log.i("sber", "override " + request.url)
            view.loadUrl(request.url.toString())
            return true
        }

        /**
         * Older Android versions call this String overload rather than the request one, so it
         * repeats the same checks.
         */
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if(!isAdded) {
                return true
            }
            if(url.contains(getString(R.string.pay_with_card__fail_status))) {
                this@PayWithCardWebViewFragment.view?.findViewById<WebView>(R.id.web_view_card)?.stopLoading()
                listener.onCardPaymentFailed()
                return false
            }

            if(url.contains(getString(R.string.pay_with_card__return_status))) {
                this@PayWithCardWebViewFragment.view?.findViewById<WebView>(R.id.web_view_card)?.stopLoading()
                listener.onCardPaymentSucceed()
                return false
            }

            Log.i("sber", "override2 " + url)
            view.loadUrl(url)
            return true
        }
    }

    // The payment URL request's callbacks use the view, so they end with it
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }


    /**
     * This must be called before a result arrives, or reading the lateinit listener throws.
     */
    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    interface OnFragmentInteractionListener {
        fun onCardPaymentSucceed()
        fun onCardPaymentFailed()
    }


    companion object {
        private const val SUM = "sum"
        private const val EMAIL = "email"
        private const val SAVE_CARD = "saveCard"
        private const val CARD_INFO = "cardInfo"

        /**
         * A null saveCard or cardInfo is left out of the bundle. onCreate then reads saveCard as
         * false and leaves cardInfo null.
         */
        @JvmStatic
        fun newInstance(sum: Double, email: String, saveCard: Boolean?, cardInfo: CardInfo?) =
            PayWithCardWebViewFragment().apply {
                arguments = Bundle().apply {
                    putDouble(SUM, sum)
                    putString(EMAIL, email)
                    saveCard?.let { putBoolean(SAVE_CARD, it) }
                    cardInfo?.let { putParcelable(CARD_INFO, it) }
                }
            }
    }
}
