/*
 * One router command: action, parameter, and a value that may be null.
 */
package com.telredor.novosibirsk.domain.model

data class RouterCommandModel(
    val action: RouterAction,
    val parameter: RouterParValue,
    val value: String?
)
