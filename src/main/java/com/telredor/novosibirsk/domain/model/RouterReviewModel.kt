/*
 * One router as listed: id, name, ip, address and whether Wi-Fi is on.
 */
package com.telredor.novosibirsk.domain.model

data class RouterReviewModel(
    val id: String,
    val name: String,
    val ip: String,
    val address: AddressModel,
    val wifiEnabled: Boolean
)
