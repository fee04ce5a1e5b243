/*
 * Pairs a block name with its list of parameters.
 */
package com.telredor.novosibirsk.app.backend.dto

data class CommandData(
    val block: String,
    val parameters: List<Parameter>
)
