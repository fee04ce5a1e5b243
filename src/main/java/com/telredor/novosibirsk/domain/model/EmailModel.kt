/*
 * Pairs an email address with its type; both properties can be reassigned.
 */
package com.telredor.novosibirsk.domain.model

data class EmailModel(var type: String, var email: String) {
    /**
     * Computed on each read, so it follows later changes to type; the match is exact and
     * case-sensitive.
     */
    val isMain get() = type == "Main-mail"
}
