/*
 * Creates a Retrofit service for a given API interface. It takes the base OkHttp builder with the
 * timeouts and adds a BaseInterceptor holding fixed headers chosen by the interface's simple name.
 * It then builds the client, wraps it in the base Retrofit for baseUrl and creates the interface
 * from it. A null authKey for an interface that needs one throws IllegalArgumentException before
 * any client is built.
 */
package com.telredor.novosibirsk.app.backend

import android.accounts.Account
import android.util.Log
import okhttp3.Interceptor

class MindBoxApiFactoryImpl constructor(
        loggingInterceptor: Interceptor? = null
) : BaseApiFactoryImpl(loggingInterceptor), BaseApiFactory {

    override fun <T> getApiByClass(
            baseUrl: String,
            authKey: String?,
            readTimeoutSeconds: Long,
            connectTimeoutSeconds: Long,
            clazz: Class<T>,
            account: Account?
    ) = getBaseOkHttpClientBuilder(
            readTimeoutSeconds,
            connectTimeoutSeconds
    ).addInterceptor(getBaseInterceptorBuilder(authKey, clazz).build()).build()
            .run { getBaseRetrofit(this, baseUrl) }
            .run { create(clazz) }

    private fun <T> getBaseInterceptorBuilder(
            authKey: String?,
            clazz: Class<T>
    ) = BaseInterceptor.Builder().setHeaders(getHeaders(authKey, clazz))

    // Headers depend on which API interface is being created
    private fun <T> getHeaders(authKey: String?, clazz: Class<T>): ArrayList<Pair<String, String>> {
        val headers = ArrayList<Pair<String, String>>()
        // Matching is on the exact simple name. Any other interface, including a renamed one, gets
        // an empty list and so an interceptor that sets no headers.
        when (clazz.simpleName) {
            "AzureApi" -> {
                if (null == authKey) throw IllegalArgumentException("Auth key must not be null for AzureApi")
                headers.add(Pair("Content-Type", "application/json"))
                headers.add(Pair("Authorization", authKey))
                headers.add(Pair("x-ms-version", "2015-01"))
            }

            "MindBoxNoAuthApi" -> {
                headers.add(Pair("Content-Type", "application/json"))
            }

            "MindBoxAuthApi" -> {
                if (null == authKey) throw IllegalArgumentException("Auth key must not be null for MindBoxAuthApi")
                headers.add(Pair("Authorization", authKey))
                headers.add(Pair("Content-Type", "application/json; charset=utf-8"))
                headers.add(Pair("Accept", "application/json"))
            }
        }
        // Logs the header names only, for example [Authorization, Content-Type, Accept] for
        // MindBoxAuthApi.
        Log.d(TAG, "create interceptor for: $clazz with headers: ${headers.map { it.first }}")

        return headers
    }

    companion object {
        val TAG: String = MindBoxApiFactoryImpl::class.java.simpleName
    }
}
