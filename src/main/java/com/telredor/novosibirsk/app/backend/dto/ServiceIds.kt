/*
 * Holds a nullable list of Long service ids and skips unrecognised JSON keys.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ServiceIds(var serviceIds: List<Long>?)
