/*
 * The parameter a router command or feature names, with its value.
 */
package com.telredor.novosibirsk.domain.model

enum class RouterParValue(val value: String)
