/*
 * Wraps a token string, which may be null, as an immutable value compared by content.
 */
package com.telredor.novosibirsk.app.backend

data class Token(val value: String?)
