package com.telredor.novosibirsk.app.backend

import retrofit2.Response

/**
 * A Retrofit response or a failed call, as NetworkBoundResource reads it. The error message is the
 * error body when there is one, else the HTTP message, or the failure's message.
 */
class ApiResponse<T> private constructor(
    private val successful: Boolean,
    private val body: T?,
    private val errorMessage: String
) : NetworkBoundResource.AbstractResponse<T>() {

    constructor(response: Response<T>) : this(
        response.isSuccessful,
        response.body(),
        response.errorBody()?.string()?.takeIf { it.isNotEmpty() } ?: response.message()
    )

    constructor(error: Throwable) : this(false, null, error.message ?: error.toString())

    override fun isSuccessful(): Boolean = successful

    @Suppress("UNCHECKED_CAST")
    override fun body(): T = body as T

    override fun errorMessage(): String = errorMessage
}
