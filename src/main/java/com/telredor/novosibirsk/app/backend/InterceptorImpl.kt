/*
 * Fills in default request headers in an OkHttp interceptor before the call goes on. A Builder
 * collects two optional providers, and build passes the Builder to the constructor, which copies
 * the providers into fields. For each request, a header is added only when the request lacks it,
 * so headers set by the caller win. The defaults are Host from the URL, a Bearer Authorization
 * header, a user agent, and JSON Content-Type and Accept. The response is returned unchanged, and
 * a non-2xx status only logs a warning.
 */
package com.telredor.novosibirsk.app.backend

import android.util.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class InterceptorImpl internal constructor(builder: Builder) : Interceptor {

    /**
     * When this is null, no Authorization header is added and the request never fails for a
     * missing token.
     */
    private val authorizationTokenProvider: (() -> String?)? = builder.authorizationTokenProvider

    /**
     * Unlike the token provider, a null provider or a null result just skips the header.
     */
    private val userAgentProvider: (() -> String?)? = builder.userAgentProvider

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val builder = request.newBuilder()

        if (request.header("Host") == null) {
            builder.addHeader("Host", request.url.host)
        }

        // A configured token provider that yields no token aborts the request
        if (request.header("Authorization") == null) {
            authorizationTokenProvider?.let { provider ->
                val token = provider()
                token?.let {
                    builder.addHeader("Authorization", "Bearer $it")
                    // Stores the raw token without the Bearer prefix, so later code can read it
                    // with request.tag(Token::class.java). For example, token "abc" gives the
                    // header "Bearer abc" and the tag Token("abc").
                    builder.tag(Token::class.java, Token(it))
                } ?: throw IOException("AuthorizationToken missing")
            }
        }

        if (request.header("ntk-user-agent") == null) {
            userAgentProvider?.let { provider ->
                provider()?.let {
                    builder.addHeader("ntk-user-agent", it)
                }
            }
        }

        if (request.header("Content-Type") == null) {
            builder.addHeader("Content-Type", "application/json;charset=UTF-8")
        }

        if (request.header("Accept") == null) {
            builder.addHeader("Accept", "application/json")
        }

        request = builder.build()

        val response = chain.proceed(request)

        if (!response.isSuccessful) {
            Log.w("authentication:", "Authentication request failed with code=${response.code}")
        }

        return response
    }

    class Builder {

        internal var authorizationTokenProvider: (() -> String?)? = null
        internal var userAgentProvider: (() -> String?)? = null

        fun authorizationTokenProvider(authorizationTokenProvider: () -> String?): Builder {
            this.authorizationTokenProvider = authorizationTokenProvider
            return this
        }

        fun userAgentProvider(userAgentProvider: () -> String?): Builder {
            this.userAgentProvider = userAgentProvider
            return this
        }

        fun build(): InterceptorImpl {
            // The providers are read once, at construction, so later setter calls on this Builder
            // do not change an interceptor already built.
            return InterceptorImpl(this)
        }
    }
}
