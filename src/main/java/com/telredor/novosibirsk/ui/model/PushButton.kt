/*
 * Immutable value holding a button's text, url and unique key.
 */
package com.telredor.novosibirsk.ui.model

data class PushButton(val text: String, val url: String, val uniqueKey: String)
