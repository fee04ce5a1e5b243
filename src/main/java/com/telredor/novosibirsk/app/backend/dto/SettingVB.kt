/*
 * Settings read by Jackson; every field defaults to null when missing, and costs keep insertion
 * order.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.LinkedHashMap

@JsonIgnoreProperties(ignoreUnknown = true)
data class SettingVB (
    var from: String?=null,
    var costs: LinkedHashMap<String, Int>?=null,
    var maxDuration: Long?=null
)
