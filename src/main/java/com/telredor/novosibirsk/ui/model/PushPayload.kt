/*
 * Immutable data holder with one string, compared by value.
 */
package com.telredor.novosibirsk.ui.model

data class PushPayload(val rewritableCategory: String)
