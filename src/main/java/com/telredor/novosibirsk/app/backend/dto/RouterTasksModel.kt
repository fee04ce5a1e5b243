/*
 * Maps JSON WLAN_enable to enable and presence_active_tasks to active.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class RouterTasksModel(
        @JsonProperty("WLAN_enable") val enable: Boolean, @JsonProperty("presence_active_tasks") val active: Boolean)
