/*
 * Unsubscribe prompt choices, each naming its string resource.
 */
package com.telredor.novosibirsk.utils

import androidx.annotation.StringRes
import com.telredor.novosibirsk.R

/**
 * The question asked before unsubscribing: its text takes the subscription's name (value) and, for
 * a dependent tariff, the tariff it depends on (dependence).
 */
enum class TypeTextUnsubscribe(@StringRes val text: Int) {
    REGULAR(R.string.unsubscribe__regular),
    PROMO(R.string.unsubscribe__promo),
    DEPENDENCE(R.string.unsubscribe__dependence);

    /**
     * Constants are single shared instances, so value and dependence set by one caller stay set
     * for every later user.
     */
    var value: String? = null
    var dependence: String? = null
}
