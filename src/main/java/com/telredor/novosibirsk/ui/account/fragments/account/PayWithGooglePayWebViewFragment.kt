/*
 * Shows a payment gateway page in a WebView and reports the outcome through a listener.
 * newInstance stores the URL in the arguments, onCreate reads it back, and onViewCreated attaches
 * GooglePayWebViewClient, sets up the WebView and loads the page. Every navigation the page then
 * starts goes through the client, which ends the flow when the URL carries a fail or success
 * marker. The listener must be set before such a URL is reached, because the client calls it
 * without a check.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.BaseFragment

import io.reactivex.disposables.CompositeDisposable

class PayWithGooglePayWebViewFragment : BaseFragment(R.layout.fragment_pay_with_google_pay_web_view) {

    /**
     * Null when the arguments lack the key; onViewCreated then loads nothing and the WebView stays
     * blank.
     */
    private var gatewayUrl: String? = null
    /**
     * lateinit, so a fail or success URL reached before setOnFragmentInteractionListener has run
     * throws UninitializedPropertyAccessException inside the client.
     */
    private lateinit var listener: OnFragmentInteractionListener
    private val compositeDisposable = CompositeDisposable()
    override fun provideActionBarTitle(): String =
        getString(R.string.pay_with_card__title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            gatewayUrl = it.getString(GATEWAY_URL)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The client is attached before the page is loaded, so navigations from the first page
        // already pass the status checks.
        requireView().findViewById<WebView>(R.id.web_view_gpay).webViewClient =
            GooglePayWebViewClient()
        val webSettings = requireView().findViewById<WebView>(R.id.web_view_gpay).settings
        webSettings.setSupportZoom(true)
        webSettings.loadsImagesAutomatically = true
        // JavaScript and DOM storage are switched on for the gateway page, and LOAD_NO_CACHE makes
        // every load come from the network rather than the cache.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        gatewayUrl?.let {
            requireView().findViewById<WebView>(R.id.web_view_gpay).loadUrl(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    companion object {

        private const val GATEWAY_URL = "gatewayUrl"
        @JvmStatic
        fun newInstance(gatewayUrl: String) =
            PayWithGooglePayWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(GATEWAY_URL, gatewayUrl)
                }
            }
    }

    interface OnFragmentInteractionListener {
        fun onPayWithGooglePayAcsError()
        fun onPayWithGooglePayAcsSuccess()
    }

    /**
     * Both overloads hold the same logic: the WebResourceRequest one is called on API 24 and up,
     * and the deprecated String one on older devices, hence the suppressed warning. Only the URL
     * text is tested, as a plain substring.
     */
    @Suppress("OverridingDeprecatedMember")
    inner class GooglePayWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Fail is tested before success, so a URL holding both markers reports an error, and
            // "status=failure" also counts as fail. Loading is stopped, the listener is told, and
            // false hands the URL back to the WebView.
            if (request.url.toString().contains("status=fail")) {
                this@PayWithGooglePayWebViewFragment.view?.findViewById<WebView>(R.id.web_view_gpay)?.stopLoading()
                listener.onPayWithGooglePayAcsError()
                return false
            }
            if (request.url.toString().contains("status=success")) {
                this@PayWithGooglePayWebViewFragment.view?.findViewById<WebView>(R.id.web_view_gpay)?.stopLoading()
                listener.onPayWithGooglePayAcsSuccess()
                return false
            }
            // Any other URL is loaded into the same WebView by hand, and true stops the WebView
            // from also starting its own load of it.
            Log.i("GooglePay", "override ${request.url}")
            view.loadUrl(request.url.toString())

            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Same order and outcome as the API 24 overload, for devices that call this one.
            if (url.contains("status=fail")) {
                this@PayWithGooglePayWebViewFragment.view?.findViewById<WebView>(R.id.web_view_gpay)?.stopLoading()
                listener.onPayWithGooglePayAcsError()
                return false
            }
            if (url.contains("status=success")) {
                this@PayWithGooglePayWebViewFragment.view?.findViewById<WebView>(R.id.web_view_gpay)?.stopLoading()
                listener.onPayWithGooglePayAcsSuccess()
                return false
            }

            Log.i("GooglePay", "override2 $url")
            view.loadUrl(url)
            return true
        }
    }
}
