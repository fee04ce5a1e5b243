/*
 * Wraps a value with a consumed flag; observers call getContentIfNotHandled and act only on a
 * non-null result.
 */
package com.telredor.novosibirsk.utils

/**
 * A result that one LiveData hands to several observers: the first to ask takes it, the others
 * get null.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
