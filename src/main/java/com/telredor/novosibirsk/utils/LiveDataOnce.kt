/*
 * Extension for a single LiveData observation tied to the owner's lifecycle.
 */
package com.telredor.novosibirsk.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Hands the first value that the owner sees to the observer, then stops observing.
 */
fun <T> LiveData<T>.once(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            // Removed before the callback runs, so a callback that sets this LiveData again is not
            // called a second time.
            removeObserver(this)
            observer(value)
        }
    })
}
