/*
 * Mutable record of an assertion's id, text and numeric type; all nullable.
 */
package com.telredor.novosibirsk.app.backend.dto

data class Assertion(
    var id: Int?,
    var text: String?,
    var typeId: Int?
)
