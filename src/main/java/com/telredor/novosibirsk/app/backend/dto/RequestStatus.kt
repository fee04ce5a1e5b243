/*
 * Pairs a status id with its title; extra JSON properties are ignored when binding.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RequestStatus(
        var id: Long?,
        var title: String?
)
