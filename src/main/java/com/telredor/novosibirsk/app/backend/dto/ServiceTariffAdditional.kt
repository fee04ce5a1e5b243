/*
 * A nullable type and value pair, used as the ServiceTariff.additionalInfo entries.
 */
package com.telredor.novosibirsk.app.backend.dto

data class ServiceTariffAdditional(val type: String?, val value: String?)
