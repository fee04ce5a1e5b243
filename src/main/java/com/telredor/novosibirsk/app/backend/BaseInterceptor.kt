package com.telredor.novosibirsk.app.backend

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the given headers on every request, replacing any of the same name.
 */
class BaseInterceptor private constructor(private val headers: List<Pair<String, String>>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headers.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }

    class Builder {

        private var headers = ArrayList<Pair<String, String>>()

        fun setHeaders(headers: ArrayList<Pair<String, String>>): Builder {
            this.headers = headers
            return this
        }

        fun build(): BaseInterceptor = BaseInterceptor(headers)
    }
}
