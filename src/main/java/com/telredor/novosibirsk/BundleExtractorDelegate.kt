package com.telredor.novosibirsk

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property read once from its owner (a fragment's arguments, say) by the initializer, on first
 * access, and kept.
 */
class BundleExtractorDelegate<R, T>(private val initializer: (R) -> T) : ReadOnlyProperty<R, T> {

    private object Unread

    private var value: Any? = Unread

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        if (value === Unread) value = initializer(thisRef)
        return value as T
    }
}
