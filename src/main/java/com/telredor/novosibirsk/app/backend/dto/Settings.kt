/*
 * Pairs a group name with its list of command data.
 */
package com.telredor.novosibirsk.app.backend.dto

data class Settings (
    val group: String,
    val commands: List<CommandData>
)
