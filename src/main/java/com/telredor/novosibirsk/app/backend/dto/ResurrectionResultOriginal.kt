/*
 * Holds the nested record's status, state, description and string id, each nullable with a null
 * default.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Extra JSON keys are dropped rather than causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ResurrectionResultOriginal(var status: Int? = null,
                                      var description : String? = null,
                                      var state: Int? = null,
                                      var id: String? = null)
