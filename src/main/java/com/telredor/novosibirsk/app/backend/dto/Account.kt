/*
 * Mutable account record bound from JSON, holding contact details, phones, emails, an IP and
 * pending operation names.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped, and every field has a default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Account(
    var contractId: Int? = null,
    var name: String = "",
    var contactPerson: String = "",
    var isCompany: Boolean = false,
    var phones: List<Phone>? = null,
    var emails: List<Email>? = null,
    var ip: String? = null,
    var asyncOperations: List<String>? = null
)
