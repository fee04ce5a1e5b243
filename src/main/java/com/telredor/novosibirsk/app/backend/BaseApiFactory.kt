package com.telredor.novosibirsk.app.backend

import android.accounts.Account

interface BaseApiFactory {

    fun <T> getApiByClass(
        baseUrl: String,
        authKey: String? = null,
        readTimeoutSeconds: Long = DEFAULT_TIMEOUT_SECONDS,
        connectTimeoutSeconds: Long = DEFAULT_TIMEOUT_SECONDS,
        clazz: Class<T>,
        account: Account? = null
    ): T

    companion object {
        const val DEFAULT_TIMEOUT_SECONDS = 30L
    }
}
