/*
 * Holds one activation code; EMPTY is a shared placeholder instance.
 */
package com.telredor.novosibirsk.domain.model

data class AntivirusSessionModel(
    val activationCode: String
) {
    companion object {
        val EMPTY = AntivirusSessionModel("")
    }
}
