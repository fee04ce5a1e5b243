/*
 * Describes one parameter's action, mask, error text, element type, allowed values and display
 * strings.
 */
package com.telredor.novosibirsk.app.backend.dto

/**
 * No field is nullable or has a default, so every argument must be given.
 */
data class Parameter(
        val action: String,
        val parameter: String,
        val mask: String,
        val textError: String,
        val typeElement: String,
        val allowedValues: List<String>,
        val value: String,
        val text: String,
        val title: String
)
