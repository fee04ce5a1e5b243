/*
 * Immutable result wrapper that pairs a status with optional data, message and throwable. The
 * private constructor makes the companion factories the only way to build one, and only error sets
 * a message or throwable.
 */
package com.telredor.novosibirsk.app.backend

class Resource<out T> private constructor(
    val status: Status,
    val data: T?,
    val message: String?,
    val error: Throwable?
) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    /**
     * success(null) gives false, so a loaded but empty result is not full.
     */
    fun isFull(): Boolean {
        return status == Status.SUCCESS && data != null
    }

    companion object {

       inline val <T : Any> Resource<T>.isSuccess: Boolean
            get() = status == Status.SUCCESS

        inline val <T : Any> Resource<T>.isLoading: Boolean
            get() = status == Status.LOADING

        inline val <T : Any> Resource<T>.isError: Boolean
            get() = status == Status.ERROR

        /**
         * Runs exactly one callback. The when covers all three statuses, so adding a status
         * requires a new branch here.
         */
        inline fun <T : Any> Resource<T>.handleResult(
            onSuccess: () -> Unit,
            onLoading: () -> Unit,
            onError: () -> Unit,
        ) {
            when (status) {
                Status.SUCCESS -> onSuccess.invoke()
                Status.LOADING -> onLoading.invoke()
                Status.ERROR -> onError.invoke()
            }
        }

        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null, null)
        }

        fun <T> error(msg: String?, data: T?, error: Throwable? = null): Resource<T> {
            return Resource(Status.ERROR, data, msg, error)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null, null)
        }
    }
}
