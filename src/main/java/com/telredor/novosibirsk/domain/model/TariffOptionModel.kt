/*
 * Pairs a tariff id with an option description; EMPTY gives zero id and empty text.
 */
package com.telredor.novosibirsk.domain.model

data class TariffOptionModel(
    val tariffId: Long,
    val description: String
) {
    companion object {
        val EMPTY = TariffOptionModel(
            tariffId = 0,
            description = ""
        )
    }

}
