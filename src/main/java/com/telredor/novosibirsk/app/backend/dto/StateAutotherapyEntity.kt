/*
 * Serializable holder for an integer autotherapy state; unknown JSON fields are ignored on read.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class StateAutotherapyEntity (
    var state: Int
) :  Serializable
