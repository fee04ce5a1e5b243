package com.telredor.novosibirsk.app.backend

import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.util.StdDateFormat
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The OkHttp and Retrofit parts every API factory shares: JSON through Jackson (dates as ISO-8601
 * strings) and RxJava2 return types.
 */
open class BaseApiFactoryImpl(private val loggingInterceptor: Interceptor? = null) {

    protected fun getBaseOkHttpClientBuilder(readTimeoutSeconds: Long, connectTimeoutSeconds: Long): OkHttpClient.Builder =
        OkHttpClient.Builder()
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .apply { loggingInterceptor?.let { addInterceptor(it) } }

    protected fun getBaseRetrofit(client: OkHttpClient, baseUrl: String): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create(objectMapper))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    companion object {
        val objectMapper = jacksonObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .setDateFormat(StdDateFormat().withColonInTimeZone(true))
    }
}
