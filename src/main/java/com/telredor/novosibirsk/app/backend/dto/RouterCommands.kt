/*
 * Groups a list of settings commands under one router id string.
 */
package com.telredor.novosibirsk.app.backend.dto

data class RouterCommands(val id: String, val commands : List<RouterSettingsCommand>) {
    /**
     * Parameter and value are nullable, so a command may carry only an action.
     */
    data class RouterSettingsCommand(val action: String, val parameter: String?, val value: String?)
}
