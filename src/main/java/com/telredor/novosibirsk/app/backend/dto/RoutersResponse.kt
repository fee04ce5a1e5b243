/*
 * Wraps a list of Router items and skips any other top-level JSON keys.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RoutersResponse(val data: List<Router>)
