/*
 * Holds a result id and description together with the nested original status record.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped instead of failing deserialization, and any missing field stays
 * null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ResurrectionResultEntity(var resultId: Int? = null,
                                    var description: String? = null,
                                    var original: ResurrectionResultOriginal? = null)
