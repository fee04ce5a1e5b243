package com.telredor.novosibirsk.ui.model

/**
 * A router's settings as the screens show them: its id and one tab per band.
 */
data class RouterSettingsModel(
    val id: String,
    val wlan24: WlanTabModel,
    val wlan5: WlanTabModel
)
