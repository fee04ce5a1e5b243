/*
 * Describes a service's tariff screen. Every field may be null, and unknown keys are ignored.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ServiceTariff(
        val screenTitle: String?, @JsonProperty("tariffs") val tariffGroup: List<TariffGroup>?, val serviceId: Int?, val additionalInfo: List<ServiceTariffAdditional>?, val path: String?)
