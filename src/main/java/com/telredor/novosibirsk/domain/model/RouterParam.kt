/*
 * A router id together with the list of commands for it.
 */
package com.telredor.novosibirsk.domain.model

data class RouterParam(val id: String, val commands: List<RouterCommandModel>)
