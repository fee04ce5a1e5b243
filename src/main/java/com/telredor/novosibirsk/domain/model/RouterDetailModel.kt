/*
 * A router's id with its wlan24 and wlan5 data sets.
 */
package com.telredor.novosibirsk.domain.model

data class RouterDetailModel(
    val id: String,
    val wlan24: WlanDataModel,
    val wlan5: WlanDataModel
)
